/*
 * Holds one Wi-Fi network's BSSID, stored under the name macAddress, together with the time in
 * milliseconds when it connected, as read and written by PrefUtil and the Wi-Fi receiver.
 */
package com.zendanex.core.batteryconsumption.bean;

public class WifiConnectionData {
    private String macAddress;
    /**
     * Wall-clock milliseconds; PrefUtil returns -1 here when nothing is stored.
     */
    private long connectTime;

    public WifiConnectionData(String macAddress, long connectTime) {
        this.macAddress = macAddress;
        this.connectTime = connectTime;
    }

    public WifiConnectionData() {
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }
}
