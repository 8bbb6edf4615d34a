/*
 * Builds the signed POST body for registering a consumer from a Facebook login. getParamsForPost
 * assembles the parameters twice. The first pass, with raw values, is signed through
 * SignatureUtil; the second repeats them URL-encoded as UTF-8 and appends that signature. So the
 * signature covers the unencoded values. isPost and getPath tell the sender to post to
 * RegisterFacebookConsumer, and getFormat prefixes that same path to the body.
 */
package com.zendanex.core.antidistraction.networkrequests;

import android.content.Context;

import com.zendanex.core.util.SignatureUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

public class FacebookRegistrationRequest extends NetworkRequestFormat{

    private final String name;
    private final String email;
    private final String socialId;
    private final String accessToken;
    private final String graphObject;
    private final String beaconId;
    private final String beaconMac;



    public FacebookRegistrationRequest(Date timeStamp, Context context, RequestTag tag,  String beaconId, String beaconMac, String facebookId, String name, String email, String accessToken, String graphObject) {
        super(timeStamp, context, tag);
        this.beaconId = beaconId;
        this.beaconMac = beaconMac;
        this.socialId = facebookId;
        this.name = name;
        this.email = email;
        this.accessToken = accessToken;
        this.graphObject = graphObject;
    }

    @Override
    public String getFormat(){
        return "RegisterFacebookConsumer?"+this.getParamsForPost();
    }

    @Override
    public boolean isPost(){
        return true;
    }

    @Override
    public String getPath(){

        return "RegisterFacebookConsumer";
    }

    @Override
    public String getParamsForPost() {
        Calendar calendar = Calendar.getInstance();
        // t is a fixed calendar day in milliseconds, with a zero-based month. set(year, month,
        // day) keeps the current hour, minute, second and millisecond, so t still changes from
        // call to call. The constructor's timestamp is not used here.
        calendar.set(2055,5,5);
        long timestamp = calendar.getTimeInMillis();
        StringBuilder builder = new StringBuilder();
        builder.append("b=").append(beaconId).append("&").append("a=").append(beaconMac).append("&")
                .append("n=").append(name).append("&")
                .append("e=").append(email).append("&")
                .append("i=").append(socialId).append("&")
                .append("at=").append(accessToken).append("&")
                .append("ad=").append(graphObject).append("&")
                .append("t=").append(timestamp).append("&")
                .append(super.getFormat());

        String sig = SignatureUtil.getSignatureForQueryParameter(builder.toString());

        // Clears the builder so it can be reused for the encoded pass.
        builder.setLength(0);

        try {
            builder.append("b=").append(URLEncoder.encode(beaconId, "UTF-8")).append("&")
                    .append("a=").append(URLEncoder.encode(beaconMac, "UTF-8")).append("&")
                    .append("n=").append(URLEncoder.encode(name, "UTF-8")).append("&")
                    .append("e=").append(URLEncoder.encode(email, "UTF-8")).append("&")
                    .append("i=").append(URLEncoder.encode(socialId, "UTF-8")).append("&")
                    .append("at=").append(URLEncoder.encode(accessToken, "UTF-8")).append("&")
                    .append("ad=").append(URLEncoder.encode(graphObject, "UTF-8")).append("&")
                    .append("t=").append(timestamp).append("&")
                    .append(super.getFormat());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The body ends with a trailing "&".
        builder.append("&").append("sig").append("=").append(sig).append("&");

        return builder.toString();
    }
}
