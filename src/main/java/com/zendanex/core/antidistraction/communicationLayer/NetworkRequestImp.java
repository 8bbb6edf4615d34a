/*
 * Runs a NetworkAdapter on an AsyncTask background thread and reports the outcome to a
 * NetworkRequestInterface on the UI thread. doInBackground executes the request and wraps a
 * non-null stream in a NetworkResponseResult. onPostExecute calls communicationSuccessFul when
 * there is a result and otherwise communicationFailedWithError with the adapter's ErrorInfo,
 * passing the request's tag either way. The operation's errorInfo field is the state that links
 * the two steps across threads.
 */
package com.zendanex.core.antidistraction.communicationLayer;

import android.app.Activity;
import android.os.AsyncTask;

import com.zendanex.core.antidistraction.networkrequests.NetworkRequestFormat;
import com.zendanex.core.antidistraction.networkresponse.NetworkResponseResult;
import com.zendanex.core.antidistraction.networkresponse.NetworkResultFormat;
import com.zendanex.core.antidistraction.networkresponse.NetworkResultJsonFormat;

import java.io.InputStream;

public class NetworkRequestImp extends AsyncTask<Void, Void, NetworkResponseResult> {
    /**
     * Held as a strong reference for the task's whole lifetime.
     */
    private final NetworkRequestInterface commsInterfaceRef;
    Operation operation;
    NetworkRequestFormat requestFormat;

    String parserClassName;


    public NetworkRequestImp(NetworkRequestFormat requestFormat, NetworkRequestInterface commsInterface) {
        this(requestFormat, new NetworkResultJsonFormat(), commsInterface);
    }

    public NetworkRequestImp(NetworkRequestFormat requestFormat, String parserClassName, NetworkRequestInterface commsInterface) {
        this.requestFormat = requestFormat;
        this.parserClassName = parserClassName;
        operation = new NetworkAdapter(this.requestFormat);

        // Java assertions are off by default on Android, so this Activity check normally does not
        // run.
        assert commsInterface instanceof Activity : "commsInterface must be instance of  Activity";
        commsInterfaceRef =  commsInterface;
    }


    public NetworkRequestImp(NetworkRequestFormat requestFormat, NetworkResultFormat parser, NetworkRequestInterface commsInterface) {
        this.requestFormat = requestFormat;


        operation = new NetworkAdapter(this.requestFormat);

        assert commsInterface instanceof Activity : "commsInterface must be instance of  Activity";
        commsInterfaceRef = commsInterface;

    }


    @Override
    protected NetworkResponseResult doInBackground(Void... voids) {
        InputStream in = (InputStream) operation.execute();
        ErrorInfo errorInfo = operation.getErrorInfo();

        NetworkResponseResult requestResult=null;
        if(in!=null){
         requestResult =new NetworkResponseResult(parserClassName,in,requestFormat.getContext());



         }
        return requestResult;

    }


    /**
     * Runs on the UI thread. The error is not passed from doInBackground; it is read again from
     * the operation.
     */
    @Override
    protected void onPostExecute(NetworkResponseResult result) {
        if (commsInterfaceRef != null) {
            NetworkRequestInterface commsInterface = commsInterfaceRef ;
            if (commsInterface != null) {
                if (result != null) {
                    commsInterface.communicationSuccessFul(result, requestFormat.getRequestTag());
                } else {
                    ErrorInfo errorInfo =  operation.getErrorInfo();
                    commsInterface.communicationFailedWithError(errorInfo,requestFormat.getRequestTag());
                }
            }
        }
    }

}
