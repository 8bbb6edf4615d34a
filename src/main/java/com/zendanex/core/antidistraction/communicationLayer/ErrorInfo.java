/*
 * Carries a failure from the network layer to the UI, either as an ErrorTag alone or as a code,
 * message and extra data set together. getErrorMessage returns a fixed text for the connectivity
 * tags and otherwise the stored message, and toString likewise puts the tag name first.
 * showErrorDialog is a static helper that shows any title and message in a dismissible dialog. The
 * class is Serializable with a fixed serialVersionUID.
 */
package com.zendanex.core.antidistraction.communicationLayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.Serializable;

public class ErrorInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null when the three-argument constructor is used, which makes getErrorMessage and toString
     * fall back to errorMessage.
     */
    ErrorTag errorTag;

    /**
     * Leaves errorCode at 0 and errorMessage and errorAdditionalData null.
     */
    public ErrorInfo(ErrorTag errorTag) {
        this.errorTag = errorTag;
    }

    public static enum ErrorTag {
        NO_INTERNET_CONNECTIVITY, UNABLE_TO_CONNECT, UNKNOWN_ERROR, CODE_EXCEPTION, NO_REAL_TIME_INFO, PARSING_ERROR, NONE
    }

    private int errorCode;
    private String errorMessage;
    private String errorAdditionalData;

    public ErrorInfo(int errorCode, String errorMessage,
                     String additionalInfo) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorAdditionalData = additionalInfo;
    }
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorAdditionalData() {
        return errorAdditionalData;
    }

    /**
     * The context parameter is not read. NO_INTERNET_CONNECTIVITY gets its own text, and
     * UNABLE_TO_CONNECT and PARSING_ERROR share one text; any other tag or a null tag returns
     * errorMessage, which is null for a tag-only instance such as CODE_EXCEPTION.
     */
    public String getErrorMessage(Context cntxt) {
        if (errorTag != null) {
            if (errorTag == ErrorTag.NO_INTERNET_CONNECTIVITY) {
                return "No internet connection available";
            } else if (errorTag == ErrorTag.UNABLE_TO_CONNECT || errorTag==ErrorTag.PARSING_ERROR) {
                return "Cannot contect to the server";
            }
        }

        return errorMessage;
    }
    /**
     * Returns an empty string whatever the tag.
     */
    public String getErrorTitle(Context cntxt) {
        return "";
    }


    public ErrorTag getErrorTag() {
        return errorTag;
    }

    public void setErrorTag(ErrorTag errorTag) {
        this.errorTag = errorTag;
    }

    public static void showErrorDialog(String title, String message, Context context) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setTitle(title);
        builder1.setMessage(message);
        builder1.setCancelable(true);
        // The OK button only cancels, and setCancelable(true) also lets the back key dismiss the
        // dialog.
        builder1.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    @Override
    public String toString() {
        // For example, a CODE_EXCEPTION instance prints "CODE_EXCEPTION", while a code/message
        // instance prints its message, which may be null.
        if (errorTag != null) {
            return errorTag.name();
        } else {
            return errorMessage;
        }
    }
}
