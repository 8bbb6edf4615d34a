/*
 * Builds the signed ReportEvents query. t is the request timestamp in whole seconds and e is the
 * events string, followed by the common parameters. These are signed unencoded through
 * SignatureUtil, then rebuilt with events URL-encoded as UTF-8, the signature appended and the
 * path put in front.
 */
package com.zendanex.core.antidistraction.networkrequests;

import android.content.Context;
import android.text.format.DateUtils;

import com.zendanex.core.util.SignatureUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class ReportEventsRequestFormat extends NetworkRequestFormat {

    String events;
    public ReportEventsRequestFormat(Date timestamp, Context context, RequestTag tag, String events) {
        super(timestamp,context,tag);
        this.events=events;
    }

    @Override
    public String getFormat(){
        StringBuilder builder = new StringBuilder();
        // Integer division truncates to seconds, so a timestamp of 1500 ms gives t=1. The same
        // value is written in both passes.
        builder.append("t=").append(timeStamp.getTime() / DateUtils.SECOND_IN_MILLIS).append("&").append("e=").append(events).append("&").append(super.getFormat());
        String sig = SignatureUtil.getSignatureForQueryParameter(builder.toString());

        builder.setLength(0);

        try {
            builder.append("t=").append(timeStamp.getTime()
                    / DateUtils.SECOND_IN_MILLIS).append("&")
                    .append("e=").append(URLEncoder.encode(events, "UTF-8")).append("&")
                    .append(super.getFormat());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Unlike the other signed requests, no trailing "&" follows the signature.
        builder.append("&").append("sig").append("=").append(sig);

        builder.insert(0, "ReportEvents?");

        return builder.toString();
    }
}
