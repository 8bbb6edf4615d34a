/*
 * Sends each request format through NetworkRequestImp to a BackendStub started for each test. The
 * reply is parsed by the parser class passed by name. send() runs the AsyncTask inline, drains the
 * main looper and returns the result saved by the success callback; any error callback fails the
 * test. The checks then look both at that result and at what the stub stored: consumers, device
 * state and incidents.
 */
package com.zendanex.core.antidistraction.networkrequests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zendanex.core.antidistraction.Constants;
import com.zendanex.core.antidistraction.Parsers.ParserAddDevice;
import com.zendanex.core.antidistraction.Parsers.ParserDeviceExistence;
import com.zendanex.core.antidistraction.Parsers.ParserFormatBinary;
import com.zendanex.core.antidistraction.Parsers.ParserRegisterConsumer;
import com.zendanex.core.antidistraction.Parsers.ParserReportEvent;
import com.zendanex.core.antidistraction.communicationLayer.ErrorInfo;
import com.zendanex.core.antidistraction.communicationLayer.NetworkRequestImp;
import com.zendanex.core.antidistraction.communicationLayer.NetworkRequestInterface;
import com.zendanex.core.antidistraction.entities.ReportEventResponse;
import com.zendanex.core.antidistraction.networkrequests.NetworkRequestFormat.RequestTag;
import com.zendanex.core.antidistraction.networkresponse.NetworkResponseResult;
import com.zendanex.core.antidistraction.util.CoreAntiDistractionPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import backendstub.BackendStub;
import com.zendanex.antidistraction.Backends;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
	Context context = RuntimeEnvironment.getApplication();
	BackendStub backend;
	/**
	 * Holds the last successful result; send() returns it after each request.
	 */
	NetworkResponseResult reply;

	@Before
	public void setUp() throws Exception {
		backend = Backends.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private NetworkResponseResult send(NetworkRequestFormat request, Class<?> parser) {
		// The parser is given by class name, so send() takes the Class and passes getName().
		new NetworkRequestImp(request, parser.getName(), new NetworkRequestInterface() {
			public void communicationSuccessFul(NetworkResponseResult result, RequestTag tag) {
				reply = result;
			}

			public void communicationFailedWithError(ErrorInfo error, RequestTag tag) {
				// Refusals by the server arrive as error codes in a successful result. Only a
				// failure to communicate reaches this callback.
				fail(error.toString());
			}
		}).execute();
		shadowOf(Looper.getMainLooper()).idle();
		return reply;
	}

	private RegisterConsumer nickname(String name) {
		// Every argument but the nickname is fixed, so two calls differ only in the nickname.
		return new RegisterConsumer(new Date(), context, RequestTag.RegisterConsumer, "", "", name, "Toyota", "Land Cruiser", 2, "sami+car@mail.example");
	}

	/** Jobs 3 and 5: both registrations are stored; a taken nickname gets 4, an old version 2. */
	@Test
	public void registrationsStoredDuplicateNicknameAndOldVersionRefused() {
		// Non-ASCII letters, a space and '+' check that the nickname is encoded and decoded
		// intact.
		NetworkResponseResult ok = send(nickname("Sämi Ü+1"), ParserRegisterConsumer.class);
		assertEquals(0, ok.getResponseStatus().getErrorCode());
		// The server timestamp is in seconds and must be within a minute of the device clock.
		assertTrue(Math.abs(ok.getResponseStatus().getTimeStamp() - System.currentTimeMillis() / 1000) < 60);
		Map<String, String> consumer = backend.consumers.get(0);
		// The stub keeps parameters under short keys; name, car, model, the number and email must
		// arrive unchanged.
		assertEquals("Sämi Ü+1|Toyota|Land Cruiser|2|sami+car@mail.example", consumer.get("n") + "|" + consumer.get("c")
				+ "|" + consumer.get("m") + "|" + consumer.get("r") + "|" + consumer.get("e"));
		// The same nickname with the case of its letters swapped, Ä and ü included, is refused
		// with code 4.
		assertEquals(4, send(nickname("SÄMI ü+1"), ParserRegisterConsumer.class).getResponseStatus().getErrorCode());

		send(new FacebookRegistrationRequest(new Date(), context, RequestTag.RegisterConsumer, "", "", "1234",
				"Sami Ali", "sami@mail.example", "token=1", "{\"id\":\"1234\"}"), ParserRegisterConsumer.class);
		assertEquals(2, backend.consumers.size());
		// The id, name, token and JSON profile of the second registration are stored under their
		// own keys, the JSON with its quotes intact.
		assertEquals("1234|Sami Ali|token=1|{\"id\":\"1234\"}", backend.consumers.get(1).get("i") + "|"
				+ backend.consumers.get(1).get("n") + "|" + backend.consumers.get(1).get("at") + "|" + backend.consumers.get(1).get("ad"));

		// With a minimum version of 2 the request is refused with code 2 and the stub's message,
		// and no consumer is added.
		backend.minimumVersion = 2;
		NetworkResponseResult old = send(nickname("Other"), ParserRegisterConsumer.class);
		assertEquals(2, old.getResponseStatus().getErrorCode());
		assertEquals(backend.outdatedMessage, old.getResponseStatus().getErrorMessage());
		assertEquals(2, backend.consumers.size());
	}

	/** Device existence byte, and an unknown user's AddDevice answered with code 3 and its message. */
	@Test
	public void deviceRequests() {
		CheckDeviceExistance check = new CheckDeviceExistance(new Date(), context, RequestTag.CheckDevice);
		// Before any device is added, the existence check parses to 0.
		assertEquals(0, send(check, ParserDeviceExistence.class).getResponseEntity().getObj());
		// AddDevice for a nickname nobody registered is refused with code 3.
		NetworkResponseResult refused = send(new AddDeviceRequestFormat(context, RequestTag.AddDevice, "Nobody", "pw", "Car"), ParserAddDevice.class);
		assertEquals(3, refused.getResponseStatus().getErrorCode());
		assertEquals("Invalid login", refused.getResponseStatus().getErrorMessage());
		send(nickname("Sami"), ParserRegisterConsumer.class);
		assertEquals(0, send(new AddDeviceRequestFormat(context, RequestTag.AddDevice, "Sami", "pw", "Car"), ParserAddDevice.class).getResponseStatus().getErrorCode());
		// After the nickname is registered, AddDevice succeeds and the same check object now
		// parses to 1.
		assertEquals(1, send(check, ParserDeviceExistence.class).getResponseEntity().getObj());
	}

	/** The request URLs are logged in the app's own storage, not in shared storage. */
	@Test
	public void requestUrlsStayOutOfSharedStorage() {
		send(new CheckDeviceExistance(new Date(), context, RequestTag.CheckDevice), ParserDeviceExistence.class);
		// A request must leave no log file in the root of external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "ServiceUrlLogs.txt").exists());
	}

	/** A byte array read with a null stream comes from the stream set last. */
	@Test
	public void byteArrayReadFromLastStream() throws Exception {
		// readByte consumes 7 and keeps the stream. The bytes that follow are a four-byte length
		// of 2 and then "ok", which readByteArray(null) reads from that kept stream.
		ParserFormatBinary.readByte(new DataInputStream(new ByteArrayInputStream(new byte[] {7, 0, 0, 0, 2, 'o', 'k'})));
		assertEquals("ok", new String(ParserFormatBinary.readByteArray(null), "UTF-8"));
	}

	/** Super apps and numbers from the server: an entry of one token is skipped and the others are saved. */
	@Test
	public void settingsListsSkipEntriesOfOneToken() {
		Map<String, String> settings = new LinkedHashMap<>();
		// "Maps::org.maps" is a pair of two tokens and is saved; the lone "Notes" token is
		// skipped. Likewise only the second AN entry is saved.
		settings.put("AA", "Maps::org.maps,Notes");
		settings.put("AN", "Nobody,Mum::5550001");
		backend.settings.put("*", settings);
		// A valid report is sent only to get the settings reply. Fields are split by "::" and each
		// event ends with ";;".
		send(new ReportEventsRequestFormat(new Date(), context, RequestTag.ReportEvent, "BC::5550003::false::100::0::25.3::51.5::NULL::NULL::0;;"), ParserReportEvent.class);
		assertEquals(1, CoreAntiDistractionPreferences.getSuperApplications(context).size());
		assertEquals("org.maps", CoreAntiDistractionPreferences.getSuperApplications(context).get(0).getApplicationPackage());
		assertEquals(1, CoreAntiDistractionPreferences.getSuperNumbers(context).size());
		assertEquals("5550001", CoreAntiDistractionPreferences.getSuperNumbers(context).get(0).getNumber());
	}

	/** ReportEvents: the events arrive intact, the settings block is saved and announced, the beacon read in order; a refusal carries no body. */
	@Test
	public void reportEventsAppliesSettingsAndBeacon() {
		Map<String, String> settings = new LinkedHashMap<>();
		settings.put("LS", "45");
		// Four keys are put in, one of them unknown, and the reply parses to three settings.
		settings.put("XX", "unknown");
		settings.put("RM", "Driving & busy");
		settings.put("AN", "Mum::5550001,Dad::5550002");
		backend.settings.put("*", settings);
		backend.beacons.put("*", new String[] {"B7", "AA:BB:CC:DD:EE:FF", "S3"});
		// A one-element array lets the anonymous receiver increment the count.
		final int[] announced = {0};
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				announced[0]++;
			}
		}, new IntentFilter(Constants.Communications.ACTION_SETTINGS_CHANGE));

		// Two events, each ending in ";;". The stub must store both, the blocked call first.
		String events = "BC::5550003::false::100::0::25.3::51.5::NULL::NULL::0;;SZ::false::false::200::200::NULL::NULL::NULL::NULL::1;;";
		NetworkResponseResult result = send(new ReportEventsRequestFormat(new Date(), context, RequestTag.ReportEvent, events), ParserReportEvent.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, result.getResponseStatus().getErrorCode());
		assertEquals(3, result.getResponseEntity().getSettings().size());
		assertEquals(45, CoreAntiDistractionPreferences.getMinimumSpeed(context));
		assertEquals("Driving & busy", CoreAntiDistractionPreferences.getAutoMessageResponse(context));
		assertEquals("5550002", CoreAntiDistractionPreferences.getSuperNumbers(context).get(1).getNumber());
		// The whole settings block is announced by exactly one ACTION_SETTINGS_CHANGE broadcast.
		assertEquals(1, announced[0]);
		ReportEventResponse beacon = (ReportEventResponse) result.getResponseEntity().getObj();
		assertEquals("B7|AA:BB:CC:DD:EE:FF|S3", beacon.getBeaconID() + "|" + beacon.getBeaconMac() + "|" + beacon.getSourceOfDataID());
		assertEquals(2, backend.incidents.size());
		// Fields 2 and 6 of the first stored incident are its number and latitude.
		assertEquals("5550003|25.3", backend.incidents.get(0)[2] + "|" + backend.incidents.get(0)[6]);

		// An event with too few fields is refused with code 1 and no body, and the stub stores
		// nothing more.
		NetworkResponseResult refused = send(new ReportEventsRequestFormat(new Date(), context, RequestTag.ReportEvent, "BC::1;;"), ParserReportEvent.class);
		assertEquals(1, refused.getResponseStatus().getErrorCode());
		assertNull(refused.getResponseEntity());
		assertEquals(2, backend.incidents.size());
	}
}
