/*
 * Base of the request builders. It holds a timestamp (now when null is passed), the context and a
 * tag. getFormat produces the common parameters each subclass appends to its own: version code,
 * platform, OS release, locale, screen height and width, device id and last known latitude and
 * longitude. By default a request is not a POST and has no path or POST body.
 */
package com.zendanex.core.antidistraction.networkrequests;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zendanex.core.antidistraction.util.CoreAntiDistractionPreferences;
import com.zendanex.core.antidistraction.util.CoreUtil;
import com.zendanex.core.util.PackageUtil;

import java.util.Date;

public abstract class NetworkRequestFormat {
    Date timeStamp;
    Context context;
    RequestTag requestTag;

    public NetworkRequestFormat(Date timestamp, Context context, RequestTag tag) {
        this.timeStamp = timestamp != null ? timestamp : new Date();
        this.context = context;
        this.requestTag = tag;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public RequestTag getRequestTag(){
        return requestTag;
    }

    public String getFormat() {
        // Stays -1 if the package lookup fails, giving "v=a-1".
        int versionCode = -1;
        try {
            versionCode = PackageUtil.getVersionCode(this.context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = "a" + versionCode;
        String platform = "a";
        String os = Build.VERSION.RELEASE;
        String locale = String.valueOf(CoreUtil.getLocale());
        String deviceH = String.valueOf(CoreUtil.getDeviceHeight(this.context));
        String deviceW = String.valueOf(CoreUtil.getDeviceWidth(this.context));
        String deviceId = CoreUtil.getDeviceId(this.context);
        // These values are joined without URL encoding. The last known location is fetched from
        // preferences once for latitude and again for longitude.
        return "v=" + version + "&" +
                "p=" + platform + "&" +
                "o=" + os + "&" +
                "l=" + locale + "&" +
                "h=" + deviceH + "&" +
                "w=" + deviceW + "&" +
                "d=" + deviceId + "&"
                +"lat="+CoreAntiDistractionPreferences.getLastKnownLocation(context).getLatitude()+"&"
                +"lng="+CoreAntiDistractionPreferences.getLastKnownLocation(context).getLongitude();
    }

    public boolean isPost(){
        return false;
    }

    public String getPath(){
        return null;
    }

    public String getParamsForPost(){
        return null;
    }

    /**
     * Passed in through the constructor and returned unchanged by getRequestTag.
     */
    public enum RequestTag{
        AddDevice,
        CheckDevice,
        ReportEvent,
        RegisterConsumer
    }
}
