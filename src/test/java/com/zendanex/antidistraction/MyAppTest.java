/*
 * Checks that a regular run with no registered user tries anonymous registration with the backend.
 * The first call, with nothing listening, leaves the success flag false. A later call, once a
 * backend answers, sets the flag and records exactly one consumer.
 */
package com.zendanex.antidistraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.core.antidistraction.util.CoreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backendstub.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

	/** Job 4: a regular run with no registered user registers anonymously, again after a failure. */
	@Test
	public void anonymousRegistrationRetriedUntilBackendAnswers() throws Exception {
		Context context = MyApp.getAppContext();
		AntiDistractionPreferences.setRegularRun(true, context);
		// Running AsyncTask work inline on the calling thread leaves only the posted results,
		// which the main-looper idle then delivers.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Starting and at once stopping the backend leaves Constants pointing at a port where
		// nothing listens, so this attempt must fail.
		BackendStub down = Backends.start();
		down.stop();
		MyApp.registerAnonymousUserIFNeeded();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AntiDistractionPreferences.isAnonymousRegisteredSuccessfully(context));

		BackendStub backend = Backends.start();
		MyApp.registerAnonymousUserIFNeeded();
		shadowOf(Looper.getMainLooper()).idle();
		backend.stop();
		assertTrue(AntiDistractionPreferences.isAnonymousRegisteredSuccessfully(context));
		assertEquals(1, backend.consumers.size());
		// The id sent is "Anonymous" followed by the device id, with no separator.
		assertEquals("Anonymous" + CoreUtil.getDeviceId(context), backend.consumers.get(0).get("i"));
	}
}
