/*
 * Callback contract for NetworkRequestImp: for each request exactly one of these runs, on the UI
 * thread. Each call carries the originating RequestTag, so one listener can tell several requests
 * apart.
 */
package com.zendanex.core.antidistraction.communicationLayer;

import com.zendanex.core.antidistraction.networkrequests.NetworkRequestFormat;
import com.zendanex.core.antidistraction.networkresponse.NetworkResponseResult;

public interface NetworkRequestInterface {

    public void communicationSuccessFul(NetworkResponseResult result, NetworkRequestFormat.RequestTag requestTag);

    public void communicationFailedWithError(ErrorInfo errorInfo, NetworkRequestFormat.RequestTag requestTag);

}
