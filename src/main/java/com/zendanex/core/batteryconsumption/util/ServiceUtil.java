/*
 * Starts SensorListenerRegisterService through an explicit intent whose action is the value
 * supplied by the caller.
 */
package com.zendanex.core.batteryconsumption.util;

import android.content.Context;
import android.content.Intent;

import com.zendanex.core.batteryconsumption.service.SensorListenerRegisterService;

/**
 * This class is for using or controlling qmic services.
 */
public class ServiceUtil {
	
	/**
	 * Starts the sensor listener register service with the given action.
	 * 
	 * @param context Context of the application.
	 * @param action The action to set on the service intent.
	 */
	public static void registerSensorService(Context context, String action) {
		Intent intent = new Intent(context, SensorListenerRegisterService.class);
		intent.setAction(action);
		// startService delivers the intent to the service, creating the service first if it is not
		// running.
		context.startService(intent);
	}

}
