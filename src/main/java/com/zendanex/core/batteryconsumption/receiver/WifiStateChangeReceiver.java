/*
 * Learns approved Wi-Fi networks by BSSID from connectivity broadcasts. On connect, a BSSID that
 * is neither approved nor already pending is stored with the current time. On disconnect, the
 * pending network is added to the approved list if it stayed connected for at least
 * WIFI_CONNECTED_TIME_APPROVAL, and the pending entry is then cleared.
 */
package com.zendanex.core.batteryconsumption.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zendanex.core.batteryconsumption.bean.WifiConnectionData;
import com.zendanex.core.batteryconsumption.preference.Constants;
import com.zendanex.core.batteryconsumption.preference.PrefUtil;
import com.zendanex.core.batteryconsumption.util.ListUtil;
import com.zendanex.core.batteryconsumption.util.StringUtil;

import java.util.HashSet;
import java.util.List;

public class WifiStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

        // Broadcasts without a network info extra are skipped entirely.
        if(networkInfo != null){
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (networkInfo.isConnected()) {
                // Wifi is connected
                String currentConnectedMacAddress = wifiInfo.getBSSID();

                WifiConnectionData wifiConnectionData = PrefUtil.getLastConnectedWifiData(context);

                // A blank BSSID, or the same network as the pending one, leaves storage untouched,
                // so a reconnect keeps the first connect time.
                if(StringUtil.isBlink(currentConnectedMacAddress) ||  (wifiConnectionData != null && !StringUtil.isBlink(wifiConnectionData.getMacAddress()) && wifiConnectionData.getMacAddress().equals(currentConnectedMacAddress))){

                } else {

                    List<String> macAddresses = ListUtil.explode(PrefUtil.getApprovedMacAddresses(context), Constants.MAC_ADDRESS_DELIMITER);

                    // Approved networks are never stored as pending, so a later disconnect does
                    // not add them a second time.
                    if (macAddresses != null && new HashSet<>(macAddresses).contains(currentConnectedMacAddress)) {
                        //This is a trusted wifi
                        return;
                    }

                    // Replaces any earlier pending network and restarts the timer for the new
                    // BSSID.
                    PrefUtil.setLastConnectedWifiData(context, new WifiConnectionData(currentConnectedMacAddress, System.currentTimeMillis()));

                }
            } else {
                //Wifi is disconnected

                boolean doWeHaveAPreviousConnectedWifi = PrefUtil.doWeHaveAPreviousConnectedWifi(context);
                if (doWeHaveAPreviousConnectedWifi) {
                    WifiConnectionData wifiConnectionData = PrefUtil.getLastConnectedWifiData(context);
                    long now = System.currentTimeMillis();
                    // Example: connected at minute 0 and disconnected at minute 90 gives 90 ≥ 60,
                    // so the BSSID is approved; at minute 45 it is not.
                    if (now- wifiConnectionData.getConnectTime() >= Constants.WIFI_CONNECTED_TIME_APPROVAL) {
                        //Previous Wifi had connection for significant time.
                        //Lets presume it is a trusted wifi.
                        List<String> macAddressList = ListUtil.explode(PrefUtil.getApprovedMacAddresses(context), Constants.MAC_ADDRESS_DELIMITER);
                        // When ListUtil.explode returns null, the stored string starts with this
                        // one BSSID.
                        if (macAddressList == null) {
                            PrefUtil.putApprovedMacAddresses(context, wifiConnectionData.getMacAddress());
                        } else {
                            macAddressList.add(wifiConnectionData.getMacAddress());
                            String imploded = ListUtil.implode(macAddressList, Constants.MAC_ADDRESS_DELIMITER);
                            PrefUtil.putApprovedMacAddresses(context, imploded);
                        }
                    }
                    // Runs whether or not the network was approved, so each connection is timed
                    // only once.
                    PrefUtil.clearLastConnectedWifiData(context);
                }

            }

        }

    }
}
