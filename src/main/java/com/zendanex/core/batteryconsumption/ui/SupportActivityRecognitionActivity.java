/*
 * Requests activity-recognition updates whenever a subclass activity is created.
 */
package com.zendanex.core.batteryconsumption.ui;

import android.app.Activity;
import android.os.Bundle;

import com.zendanex.core.batteryconsumption.service.SensorListenerRegisterService;
import com.zendanex.core.batteryconsumption.util.ServiceUtil;

/**
 * Base activity that starts activity recognition when it is created, so that location requests
 * can be switched off while the user stays still.
 */
public class SupportActivityRecognitionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every creation, recreation after a configuration change included, so the
		// register command may be sent many times.
		ServiceUtil.registerSensorService(this, SensorListenerRegisterService.ACTION_REGISTER);
	}
}
