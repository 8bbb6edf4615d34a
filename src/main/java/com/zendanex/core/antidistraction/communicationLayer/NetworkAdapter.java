/*
 * Performs one HTTP request described by a NetworkRequestFormat and hands back the raw response
 * stream. execute checks connectivity and then calls connect. connect builds the URL from the
 * server constants plus the request's path or format, logs it to two files, opens the
 * HttpURLConnection and, for POST, writes the body. executeRequest then reads the response from
 * that same connection field, so connect must run first. Every failure becomes an ErrorInfo in the
 * inherited errorInfo field and is signalled by a null return, so callers read getErrorInfo after
 * execute.
 */
package com.zendanex.core.antidistraction.communicationLayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.zendanex.core.antidistraction.Constants;
import com.zendanex.core.antidistraction.networkrequests.NetworkRequestFormat;
import com.zendanex.core.antidistraction.util.CoreUtil;
import com.zendanex.core.batteryconsumption.util.StringUtil;
import com.zendanex.core.common.qlogger.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetworkAdapter extends Operation {
    private static final String TAG = "NetworkOperation";
    /**
     * Supplies the context, method choice, path or format, POST body and tag that every step
     * reads.
     */
    protected final NetworkRequestFormat requestFormat;
    /**
     * Set by connect and read by executeRequest, so one instance serves one request at a time.
     */
    private HttpURLConnection connection;


    public NetworkAdapter(NetworkRequestFormat requestFormat) {
        super(requestFormat.getContext());
        this.requestFormat = requestFormat;
    }

    @Override
    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    /**
     * Returns an InputStream or null. With no network it sets NO_INTERNET_CONNECTIVITY and never
     * connects. An IOException from connecting, writing or reading sets UNABLE_TO_CONNECT, and any
     * other exception sets CODE_EXCEPTION. errorInfo is assigned only on failure, so after a
     * success it keeps whatever an earlier failed call left there.
     */
    @Override
    public Object execute() {
        try {
            if (!isNetworkAvailable()) {
                errorInfo = new ErrorInfo(ErrorInfo.ErrorTag.NO_INTERNET_CONNECTIVITY);
                return null;
            } else {
               connect();
                InputStream stream=executeRequest();
                if (stream == null) {
                    errorInfo = new ErrorInfo(ErrorInfo.ErrorTag.CODE_EXCEPTION);
                }
                return stream;

            }

        } catch (IOException io) {
            io.printStackTrace();
            errorInfo = new ErrorInfo(ErrorInfo.ErrorTag.UNABLE_TO_CONNECT);
        } catch (Exception e) {
            e.printStackTrace();
            errorInfo = new ErrorInfo(ErrorInfo.ErrorTag.CODE_EXCEPTION);
        }
        return null ;
    }

    /**
     * For GET nothing is sent here; the request goes out when executeRequest calls getInputStream.
     * For POST with a body, opening the output stream starts the connection, so the method must be
     * set before it.
     */
    @Override
    protected void connect() throws IOException {

        URL url = createURL();
        String tstr=url.toString()+"===Time==="+CoreUtil.getCurrentTimeStampInSeconds();
        Log.i(TAG,"URL :"+tstr);
        writeUrlOnFile(url);

        boolean isPost = requestFormat.isPost();
        connection = (HttpURLConnection) url.openConnection();
        // must be set before the output stream opens the connection
        connection.setConnectTimeout(Constants.CommunicationLayer.CONNECTION_TIMEOUT);
        if (isPost) {
            connection.setRequestMethod("POST");
            String queryParams = requestFormat.getParamsForPost();
            // When StringUtil.isBlink is true for the params, no body is written and doOutput
            // stays false.
            if (!StringUtil.isBlink(queryParams)) {
                connection.setDoOutput(true);
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
                try {
                    writer.write(queryParams);
                    writer.flush();
                } finally {
                    // Closing in finally also closes the connection's output stream when the write
                    // throws.
                    writer.close();
                }
            }
        }
    }
    /**
     * Any exception here is printed and swallowed, so logging never changes execute's result. The
     * first write appends the URL and a seconds timestamp to an app-private file, with no
     * separator between entries. The second write overwrites a same-named file in the cache
     * directory, so that copy holds only the latest URL.
     */
    private void writeUrlOnFile(URL url) {

        try {
            String backupDBPath = "ServiceUrlLogs.txt";

            String tstr=url.toString()+"===Time==="+CoreUtil.getCurrentTimeStampInSeconds();
            FileOutputStream fos= requestFormat.getContext().openFileOutput(backupDBPath, Context.MODE_APPEND | Context.MODE_PRIVATE);
            fos.write(tstr.getBytes());
            fos.close();

           File sd = requestFormat.getContext().getCacheDir();
           File data = Environment.getDataDirectory();
            if (sd.canWrite()) {

                File backupDB = new File(sd, backupDBPath);
                FileOutputStream fos1 = new FileOutputStream(backupDB);
                fos1.write(tstr.getBytes());
                fos1.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * POST appends getPath and GET appends getFormat after the fixed prefix. For example, a path
     * "x" gives "/Service/rest/device/x" on the configured protocol, host and port. Returns null
     * if a MalformedURLException is caught.
     */
    private URL createURL() throws UnsupportedEncodingException {
        URL url = null;

        StringBuilder path = new StringBuilder("/Service/rest/device/");

        if (requestFormat.isPost()) {
            path.append(requestFormat.getPath());
        } else {
            path.append(requestFormat.getFormat());
        }

        try {
            url = new URL(Constants.CommunicationLayer.SERVER_PROTOCOLE, Constants.CommunicationLayer.SERVER_IP, Constants.CommunicationLayer.SERVER_PORT, path.toString());


        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * getInputStream sends the request if it has not gone out yet, and throws an IOException for
     * HTTP error statuses, which execute maps to UNABLE_TO_CONNECT.
     */
    private InputStream executeRequest() throws IOException {

        InputStream stream=connection.getInputStream();
        int streamSize=stream.available();


        return stream;
    }

    /**
     * Uses the context stored by Operation. True only when an active network exists and reports
     * connected, which says nothing about whether the server is reachable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager)
                myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());

    }
}
