/*
 * Starts and stops the QDSService background service through static methods, each of which first
 * stores the given Context in a shared static field. The two start methods scan the running
 * services and send the start intent, tagged with an app-name extra, only when none of them has
 * QDSService's class name.
 */
package com.zendanex.core.QDS;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bribedor.qds.service.QDSService;

import java.util.Timer;

public class QDSServiceStarter {

    /**
     * Overwritten by every public method before anything else runs, because isMyServiceRunning
     * reads it rather than taking a parameter.
     */
    static Context currentContext ;
    static Timer timer = new Timer();
    static boolean paused = true;

    static public void startService(Context context){

        currentContext = context ;

        if(!isMyServiceRunning())
        {
            Intent i = new Intent(currentContext, QDSService.class) ;
            i.putExtra("APPNAME", "SLMTK");
            currentContext.startService(i) ;
        }
    }

    static public void stopService(Context context){

        currentContext = context ;

        Log.d("QDS", "stopService called");

        // Stopping is requested unconditionally, without the running check the start methods do
        // first.
        Intent i = new Intent(currentContext, QDSService.class) ;
        currentContext.stopService(i) ;
    }

    static public void startServiceWithDeviceID(Context context, String DeviceID){

        currentContext = context ;

        if(!isMyServiceRunning())
        {
            Intent i = new Intent(currentContext, QDSService.class) ;
            i.putExtra("APPNAME", "SLMTK");
            i.putExtra("DEVICEID", DeviceID);
            currentContext.startService(i) ;
        }
    }

    private static boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) currentContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE removes the cap on the returned list, so the class-name match sees
        // every running service reported.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (QDSService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


}
