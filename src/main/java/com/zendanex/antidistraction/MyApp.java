/*
 * Runs at application start: it keeps the application instance in a static field so static code
 * can reach a Context, sets up the Facebook wrapper once for the whole app, then may send an
 * anonymous registration request. registerAnonymousUserIFNeeded sends that request only while
 * preferences show a regular run, no registered user and no earlier anonymous success. The shared
 * anonymousListener then records the outcome in preferences. Both read the context through
 * getAppContext, so they rely on onCreate having set it first.
 */
package com.zendanex.antidistraction;

import android.app.Application;
import android.content.Context;

import com.facebook.SessionDefaultAudience;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.core.antidistraction.Parsers.ParserRegisterConsumer;
import com.zendanex.core.antidistraction.communicationLayer.ErrorInfo;
import com.zendanex.core.antidistraction.communicationLayer.NetworkRequestImp;
import com.zendanex.core.antidistraction.communicationLayer.NetworkRequestInterface;
import com.zendanex.core.antidistraction.networkrequests.FacebookRegistrationRequest;
import com.zendanex.core.antidistraction.networkrequests.NetworkRequestFormat;
import com.zendanex.core.antidistraction.networkresponse.NetworkResponseResult;
import com.zendanex.core.antidistraction.util.CoreUtil;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

import java.util.Date;

/** The application class: stores the application context, configures Facebook and registers an anonymous user if needed */
public class MyApp extends Application {

	/** The global application context */
	private static Context context;

    /**
     * One static listener serves every anonymous registration request, and its callbacks write
     * their result to the preferences.
     */
    private static NetworkRequestInterface anonymousListener = new NetworkRequestInterface()
    {
        @Override
        public void communicationSuccessFul(NetworkResponseResult resultObject,
                                            NetworkRequestFormat.RequestTag tag) {

            // Success needs a result, a status and error code 0; a null result or a nonzero code
            // leaves the stored flag unchanged.
            if (resultObject != null && resultObject.getResponseStatus() != null && resultObject.getResponseStatus().getErrorCode() == 0) {
                // The conditions are checked again when the reply arrives, so a user who
                // registered while the request was running is not marked as anonymously
                // registered.
                if (AntiDistractionPreferences.isRegularRun(getAppContext()) && !AntiDistractionPreferences.isRegisteredUser(getAppContext())) {
                    AntiDistractionPreferences.setAnonymousRegisteredSuccessfully(true, getAppContext());
                }
            }
        }

        @Override
        public void communicationFailedWithError(ErrorInfo errorInfo, NetworkRequestFormat.RequestTag tag) {
            // Clearing the flag on failure lets a later call to registerAnonymousUserIFNeeded send
            // the request again.
            AntiDistractionPreferences.setAnonymousRegisteredSuccessfully(false, getAppContext());
        }


    };

    /** returns the global application context
	 * 
	 * @return */
	public static Context getAppContext() {
		// Returns null until onCreate has run.
		return MyApp.context;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// SET APP CONTEXT
		MyApp.context = this;
		
		
		// Set up App Id and Permissions at the start of the application.
		// This helps you to avoid setting that info in each activity.
		Permission[] permissions = new Permission[] { Permission.PUBLIC_PROFILE, Permission.EMAIL };
		SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
				.setAppId(getString(R.string.app_id))
				.setPermissions(permissions)
				.setDefaultAudience(SessionDefaultAudience.FRIENDS)
				.setAskForAllPermissionsAtOnce(true)
				.build();
		SimpleFacebook.setConfiguration(configuration);

        // Called after the context is assigned, because the method reads it through getAppContext.
        registerAnonymousUserIFNeeded();
	}

    /**
     * Public so other code can retry; once the success flag is stored as true, no more requests
     * are sent.
     */
    public static void registerAnonymousUserIFNeeded() {
        if (AntiDistractionPreferences.isRegularRun(getAppContext()) && !AntiDistractionPreferences.isRegisteredUser(getAppContext()) && !AntiDistractionPreferences.isAnonymousRegisteredSuccessfully(getAppContext())) {
            // The consumer name is "Anonymous" followed by the device id, which gives each device
            // its own name; the other text fields are empty.
            FacebookRegistrationRequest request = new FacebookRegistrationRequest(new Date(),getAppContext(),NetworkRequestFormat.RequestTag.RegisterConsumer,
                    "","","Anonymous" + CoreUtil.getDeviceId(getAppContext()),"Anonymous","","","");
            NetworkRequestImp nri = new NetworkRequestImp(request, ParserRegisterConsumer.class.getName(), anonymousListener);
            // The outcome is reported to anonymousListener, not to this method.
            nri.execute();
        }
    }
}
