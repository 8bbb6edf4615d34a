/*
 * Builds the signed RegisterConsumer query from beacon id and MAC, nickname, car make and model,
 * character type and email. The parameters and common fields are first joined raw and signed
 * through SignatureUtil. They are then rebuilt URL-encoded as UTF-8, the signature is appended,
 * and the path is put in front.
 */
package com.zendanex.core.antidistraction.networkrequests;

import android.content.Context;

import com.zendanex.core.util.SignatureUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class RegisterConsumer extends NetworkRequestFormat {

    String beaconId;
    String beaconMac;
    String nickName;
    String carMake;
    String carModel;
    int characterType;
    String email;

    public RegisterConsumer(Date timestamp, Context context, RequestTag tag, String beaconId, String beaconMac, String nickName, String carMake, String carModel, int characterType, String email) {
        super(timestamp, context, tag);
        this.beaconId = beaconId;
        this.beaconMac = beaconMac;
        this.nickName = nickName;
        this.carMake = carMake;
        this.carModel = carModel;
        this.characterType = characterType;
        this.email = email;
    }

    @Override
    public String getFormat() {
        Date date = new Date();
        // setYear counts years from 1900, so 2050 sets the year to 3950. The rest of the current
        // date and time stay, so t still changes between calls. The constructor's timestamp is not
        // used here.
        date.setYear(2050);

        long timeStamp = date.getTime();
        StringBuilder builder = new StringBuilder();
        builder.append("b=").append(beaconId).append("&")
                .append("a=").append(beaconMac).append("&")
                .append("n=").append(nickName).append("&")
                .append("c=").append(carMake).append("&")
                .append("m=").append(carModel).append("&")
                .append("r=").append(characterType).append("&")
                .append("e=").append(email).append("&")
                .append("t=").append(timeStamp).append("&")
                .append(super.getFormat());

        // Signed over the unencoded string, before the builder is cleared for the encoded pass.
        String sig = SignatureUtil.getSignatureForQueryParameter(builder.toString());

        builder.setLength(0);

        try {
            builder.append("b=").append(URLEncoder.encode(beaconId, "UTF-8")).append("&")
                    .append("a=").append(URLEncoder.encode(beaconMac, "UTF-8")).append("&")
                    .append("n=").append(URLEncoder.encode(nickName, "UTF-8")).append("&")
                    .append("c=").append(URLEncoder.encode(carMake, "UTF-8")).append("&")
                    .append("m=").append(URLEncoder.encode(carModel, "UTF-8")).append("&")
                    .append("r=").append(characterType).append("&")
                    .append("e=").append(URLEncoder.encode(email, "UTF-8")).append("&")
                    .append("t=").append(timeStamp).append("&")
                    .append(super.getFormat());
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the signature is appended to the partial string built so far.
            e.printStackTrace();
        }
        builder.append("&").append("sig").append("=").append(sig).append("&");

        // The path is added after signing, so it is not part of the signed string.
        builder.insert(0, "RegisterConsumer?");

        return builder.toString();
    }

}
