/*
 * Keeps a TCP session to one host and port, sending string commands as raw bytes and delivering
 * '&'-terminated frames read back from the server. connectSession opens the socket, wraps its
 * streams, marks the adapter connected, starts a polling receiver thread and arms an inactivity
 * timer. Each write and each non-empty read rearms that timer, and its expiry tears the session
 * down. resetSocket is the shared teardown path for timeouts, failed connects, write errors, read
 * errors and explicit disconnects: it closes streams and socket, clears the connected flag and
 * notifies the listener.
 */
package com.bribedor.qds.connection.adapter;

import com.bribedor.qds.utils.QDSUtility;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class QDSSocketAdapter extends QDSConnectionAdapterBase<String> {
    protected Socket socket = null;
    protected DataInputStream dataInputStream = null;
    protected DataOutputStream dataOutputStream = null;
    
    protected String ipAddress = null;
    protected int port;
    
    protected SocketReceiver receiver = null;
    
    /**
     * Holds at most one pending SocketTimeout; startTimeoutTimer replaces it and resetTimeoutTimer
     * clears it.
     */
    protected Timer timeoutTimer = null;
    
    protected static final long DEFAULT_TIMEOUT_IN_MILLIS = 60000;
    protected static final int DEFAULT_SOCKET_INITIALIZATION_TIMEOUT_IN_MILLIS = 20000;
    protected int getSocketInitializationTimeoutInMillis() {
        return DEFAULT_SOCKET_INITIALIZATION_TIMEOUT_IN_MILLIS;
    }
    
    @Override
    protected long getTimeoutInMillis() {
        return DEFAULT_TIMEOUT_IN_MILLIS;
    }
    
    /**
     * Cancels any earlier timer first, so only one timeout is pending and each call pushes the
     * deadline a full getTimeoutInMillis (60000 ms by default) into the future. A new Timer is
     * created each time because a cancelled java.util.Timer cannot schedule again.
     */
    protected synchronized void startTimeoutTimer() {
        resetTimeoutTimer();
        
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new SocketTimeout(), getTimeoutInMillis());
    }

    /**
     * Not synchronized itself; it is called from the synchronized startTimeoutTimer and
     * resetSocket.
     */
    protected void resetTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }
    
    /**
     * Fires on the timer's own thread once getTimeoutInMillis passes with no write and no received
     * data, closing the session.
     */
    protected class SocketTimeout extends TimerTask {
        @Override
        public void run() {
            QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.HIGH, "QDSSocketAdapter.SocketTimeout.run called");
            
            resetSocket();
        }
    }
    
    public QDSSocketAdapter(String ipAddress, int port) {
        super();
        
        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.LOW, "QDSSocketAdapter.Contructor(String ipAddress, int port) called with ipAddress = " + ipAddress + ", port = " + port);
        
        this.ipAddress = ipAddress;
        this.port = port;
    }
    
    @Override
    public boolean isSessionOriented() {
        boolean result = true;
        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.LOW, "QDSSocketAdapter.connectSession called with result = " + result);
        return result;
    }
    
    @Override
    protected boolean connectSession() {
        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.CRITICAL, "QDSSocketAdapter.connectSession called");
        
        boolean success = true;
        try {
            // The 20000 ms connect limit is separate from the 60000 ms inactivity timeout armed
            // after a successful connect.
            socket = new Socket();
            socket.connect(new InetSocketAddress(ipAddress, port), getSocketInitializationTimeoutInMillis());
            
            QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.CRITICAL, "QDSSocketAdapter.connectSession socket opened");
            
            dataOutputStream = new DataOutputStream(socket.getOutputStream());
            dataInputStream = new DataInputStream(socket.getInputStream());

            // Must precede starting the receiver, whose loop exits at once while isConnected is
            // false.
            setConnected(true);
            
            receiver = new SocketReceiver();
            receiver.start();
            
            startTimeoutTimer();
        } catch (Throwable t) {
            QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.CRITICAL, "QDSSocketAdapter.connectSession - exception throws of: " + t.getMessage());
            t.printStackTrace();
            
            success = false;
            
            // Any failure, even midway through setup, goes through the full teardown, so whatever
            // was opened is closed and the listener is told the connection closed before false is
            // returned.
            resetSocket();
        }

        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.CRITICAL, "QDSSocketAdapter.connectSession ended");
        
        return success;
    }
    
    @Override
    protected void disconnectSession() {
        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSSocketAdapter.disconnectSession called");
        
        resetSocket();
    }
    
    public static final String SERVER_ERROR_MESSAGE = "Cannot connect to server";
    
    @Override
    public QDSError getServerError() {
        // Code 1 with a fixed message is what executeCommandLogic returns when a write fails.
        return new QDSError(1, SERVER_ERROR_MESSAGE);
    }
    
    @Override
    protected QDSError executeCommandLogic(String command) {
        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSSocketAdapter.executeCommandLogic called with command = " + command);
        
        // Returned unchanged when the write succeeds; only an IOException replaces it.
        QDSError result = new QDSError(0, "");
        
        try {
            writeText(command);
        } catch (IOException e) {
            QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.HIGH, "QDSSocketAdapter.executeCommandLogic - exception thrown of: " + e.getMessage());
            // A failed write tears the session down before the server error is reported; no retry
            // happens here.
            resetSocket();
            result = getServerError();
        }

        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSSocketAdapter.executeCommandLogic result = " + result);
        return result;
    }
    
    /**
     * Synchronized because the timer thread, the receiver thread and callers can all reach it. The
     * timer is cancelled before anything is closed, and the listener is notified last, after the
     * connected flag is false. It runs even when already closed, so the listener may be notified
     * more than once.
     */
    protected synchronized void resetSocket() {
        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.HIGH, "QDSSocketAdapter.resetSocket called");
        
        resetTimeoutTimer();
        closeDataInputStream();
        closeDataOutputStream();
        closeSocket();
        setConnected(false);
        callConnectionClosedListenerMethod();
    }
    
    protected void callConnectionClosedListenerMethod() {
        if (listener != null) {
            listener.connectionClosed();
        }
    }
    
    protected void closeSocket() {
        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSSocketAdapter.closeSocket called");
        
        // The field is cleared only when close succeeds; a failed close leaves the reference in
        // place.
        if (socket != null) {
            try {
                socket.close();
                
                socket = null;
            } catch (Throwable e) {
                QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.LOW, "QDSSocketAdapter.closeSocket - exception thrown of: " + e.getMessage());
            }
        }
    }

    protected void closeDataInputStream() {
        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSSocketAdapter.connectDataInputStream called");
        
        if (dataInputStream != null) {
            try {
                dataInputStream.close();
                
                dataInputStream = null;
            } catch (Throwable e) {
                QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.LOW, "QDSSocketAdapter.closeDataInputStream - exception thrown of: " + e.getMessage());
            }
        }
    }
    
    protected void closeDataOutputStream() {
        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSSocketAdapter.closeDataOutputStream called");
        
        if (dataOutputStream != null) {
            try {
                dataOutputStream.close();
                
                dataOutputStream = null;
            } catch (Throwable e) {
                QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.LOW, "QDSSocketAdapter.closeDataOutputStream - exception thrown of: " + e.getMessage());
            }
        }
    }
    
    /**
     * Does not block for data: it reads only what available() reports, returns null when nothing
     * is waiting, decodes as UTF-8 and reports the byte count to the listener as downlink.
     */
    protected String readText() throws IOException {
        if (dataInputStream == null) {
            throw new IOException("Socket is not open");
        }

        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSSocketAdapter.readText called");

        String result = null;
        
        int dataLength = dataInputStream.available();
        if (dataLength > 0) {
            byte[] resultBytes = new byte[dataLength];
            dataInputStream.read(resultBytes);
            
            result = new String(resultBytes, "UTF-8");
            
            callBytesConsumedDelegateMethod(resultBytes.length, false);
        }
        
        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.MEDIUM, "QDSSocketAdapter.readText result = " + result);
        return result;
    }

    protected void writeText(String text) throws IOException {
        if (dataOutputStream == null) {
            throw new IOException("Socket is not open");
        }

        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.HIGH, "QDSSocketAdapter.writeText called with text = " + text);
        
        // Encodes with the platform default charset.
        byte[] textBytes = text.getBytes();
        
        dataOutputStream.write(textBytes, 0, textBytes.length);
        dataOutputStream.flush();

        // Each successful send restarts the inactivity timer, then reports the byte count as
        // uplink.
        startTimeoutTimer();
        
        callBytesConsumedDelegateMethod(textBytes.length, true);
    }
    
    protected void callCommandReceivedDelegateMethod(String command, QDSConnectionAdapterBase<String> connectionAdapter) {
        if (listener != null) {
            listener.commandReceived(command, connectionAdapter);
        }
    }
    
    protected void callBytesConsumedDelegateMethod(int bytesCount, boolean uplink) {
        if (listener != null) {
            listener.bytesConsumed(bytesCount, uplink);
        }
    }

    protected void textReceived(String text) {
        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.CRITICAL, "QDSSocketAdapter.textReceived called with text = " + text);
        callCommandReceivedDelegateMethod(text, this);
    }

    /**
     * Poll interval in milliseconds between reads in the receiver loop.
     */
    protected long getReadingThreadSleepTime() {
        return 1000;
    }

    protected void sleep() {
        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.LOW, "QDSSocketAdapter.sleep called");
        try {
            // An interrupt only cuts the pause short; the loop still ends solely through
            // isConnected.
            Thread.sleep(getReadingThreadSleepTime());
        } catch (InterruptedException e) {}
    }

    // Splits the text into commands, each ending with (and including) the '&' delimiter; a trailing remainder is dropped
    protected Vector<String> extractCommandsFromText(String text) {
        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.LOW, "QDSSocketAdapter.extractCommandsFromText called with text = " + text);
        
        Vector<String> result = new Vector<String>(1);

        if (text != null && text.length() > 0) {
            int indexOfDelimeter;
            
            // Example: "a&b&c" yields "a&" and "b&"; after the second cut text is "c", which has
            // no '&', so the loop stops and "c" is not returned.
            while ((indexOfDelimeter = text.indexOf("&")) >= 0) {
                String command = text.substring(0, indexOfDelimeter + 1);

                result.add(command);

                text = text.substring(indexOfDelimeter + 1);
            }
        }

        QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.LOW, "QDSSocketAdapter.extractCommandsFromText result = " + result);
        return result;
    }

    protected class SocketReceiver extends Thread {
        /**
         * Text already read but not yet ended by an '&', carried over from one poll to the next.
         */
        protected String accumulatedText = "";
        
        public SocketReceiver() {
            super();
        }
        
        @Override
        public void run() {
            // Ends once resetSocket clears the connected flag, whether from a timeout, a write
            // error or a disconnect.
            while (isConnected()) {
                QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.LOW, "QDSSocketAdapter.SocketReceiver.run new loop iteration began");
                
                try {
                    String receivedText = readText();
                    if (receivedText != null) {
                        accumulatedText += receivedText;
                        
                        startTimeoutTimer();
                    }
                        
                    // Frames are cut from all text read so far; the part after the last '&'
                    // waits for the next read.
                    Vector<String> commands = extractCommandsFromText(accumulatedText);
                    // Example: "x&y" has its last '&' at index 1, leaving "y"; with no '&'
                    // lastIndexOf gives -1, so substring(0) keeps the whole text.
                    accumulatedText = accumulatedText.substring(accumulatedText.lastIndexOf("&") + 1);
                    if (commands != null) {
                        for (String command : commands) {
                            textReceived(command);
                        }
                    }
                } catch (IOException e) {
                    QDSUtility.writeDebugLog(QDSUtility.QDSLogPriority.HIGH, "QDSSocketAdapter.SocketReceiver.run - exception thrown of: " + e.getMessage());
                    e.printStackTrace();
                    
                    // A read failure tears down the session, and a reconnect is then attempted
                    // right away. A successful reconnect starts its own receiver, so this one ends.
                    resetSocket();
                    
                    connect();
                    return;
                }

                // Skips the pause when disconnected so the thread exits promptly.
                if (isConnected()) {
                    QDSSocketAdapter.this.sleep();
                }
            }
        }
    }
}
