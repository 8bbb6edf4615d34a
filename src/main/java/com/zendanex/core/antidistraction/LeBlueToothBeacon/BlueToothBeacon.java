/*
 * Holds one packet seen from a Bluetooth LE device: the device, its signal strength in dBm and
 * when the packet arrived.
 */
package com.zendanex.core.antidistraction.LeBlueToothBeacon;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**
 * class to store the beacon in the BlueToothBeacon
 */
class BlueToothBeacon
{
    /**
     * RSSI exactly as the scan callback passed it, normally a negative dBm value where nearer zero
     * is stronger.
     */
    private int mSignal;
    private long mTimeStamp;        // milliseconds since start of UNIX Epoch
    private BluetoothDevice mDevice;
    private String mAddress;

    private static final UUID THERM_SERVICE = UUID.fromString("b9407f30-f5f8-466e-aff9-25556b57fe6d");

    public BlueToothBeacon(BluetoothDevice device, int rssi, long timeStamp) {
        mSignal = rssi;
        mDevice = device;
        mTimeStamp = timeStamp;
        // The address is copied once here; setmDevice later does not refresh it, while toString
        // reads the address from mDevice instead.
        mAddress = device.getAddress();
    }

    @Override
    public String toString() {
        // Prints timestamp, device address and signal, so a reading of -70 ends in (-70dBm).
        return String.format("%d %s (%ddBm)", mTimeStamp, mDevice.getAddress(), mSignal);
    }

    public int getmSignal() {
        return mSignal;
    }


    public void setmSignal(int mSignal) {
        this.mSignal = mSignal;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }

    public void setmTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public String getmAddress() {
        return mAddress;
    }

    public void setmAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public BluetoothDevice getmDevice() {
        return mDevice;
    }

    public void setmDevice(BluetoothDevice mDevice) {
        this.mDevice = mDevice;
    }
}
