/*
 * Status part of a network response: an error code, a message, extra data and a timestamp, all set
 * by the constructor and exposed through getters.
 */
package com.zendanex.core.antidistraction.networkresponse;

public class NetworkResponseStatus {
    long timeStamp;
    byte errorCode;
    String errorMessage;
    String additionalData;

    public NetworkResponseStatus(byte ec, String em, String ad, long ts) {
        this.errorCode = ec;
        this.errorMessage = em;
        this.additionalData = ad;
        this.timeStamp = ts;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public byte getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    /**
     * Maps named outcomes to numeric ids; for example, InvalidLogin is 3. This class does not tie
     * the errorCode byte to these values.
     */
    public enum ResponseStatusCode {
        Success(0), GeneralError(1), OutDatedVersion(2), InvalidLogin(3), nicknameExists(4);
        private int id;

        ResponseStatusCode(int i) {
            id = i;
        }

        public int getID() {
            return id;
        }
    }
}
