/*
 * ErrorInfo subtype built from a tag alone, adding no fields or behaviour.
 */
package com.zendanex.core.antidistraction.communicationLayer;


public class NetworkErrorInfo extends ErrorInfo {

    public NetworkErrorInfo(ErrorInfo.ErrorTag errorTag) {
        super(errorTag);

    }

}
