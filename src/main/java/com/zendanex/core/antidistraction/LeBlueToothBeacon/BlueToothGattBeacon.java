package com.zendanex.core.antidistraction.LeBlueToothBeacon;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.zendanex.core.antidistraction.entities.ReportEventResponse;
import com.zendanex.core.antidistraction.util.CoreUtil;
import com.zendanex.core.common.qlogger.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The actual class where the detection and PRR calculation is done.
 *
 */

@SuppressLint("NewApi") public class BlueToothGattBeacon implements BluetoothAdapter.LeScanCallback {
	public static final String TAG = "PRR POC";
    private static BlueToothGattBeacon mInstance = null;
	private BluetoothAdapter mBluetoothAdapter;

    // Received packets of each beacon, stored as Array List

	private ArrayList<BlueToothBeacon> mBeacon1;
	private ArrayList<BlueToothBeacon> mBeacon2;

	/**
	 * Expected packets per 9 second window. PRR is received / 20 × 100, so 10 packets give 50%.
	 */
	private final float weight = 20;
	private final float beaconFrequency = 0.485f;
	/**
	 * Weight of each new PRR sample. With a previous value of 50 and a new sample of 100 the
	 * result is 0.1×100 + 0.9×50 = 55.
	 */
	private final float alpha=0.1f;
	/**
	 * -1 marks that no sample has arrived yet, so the first PRR seeds the average directly.
	 */
	private float wmewma1 = -1;
	private float wmewma2 = -1;
	Context contxt=null;

	// These are stored as Constants
	private final int thresholdDuration = 9;
	private final int thresholdDurationInMillis = thresholdDuration * 1000;
	/**
	 * A smoothed PRR for the first beacon at or above this value reports the phone as being in the
	 * driver seat.
	 */
	private final int packetReceptionRateThreshold = 50;

    // The Max Limit of the data kept in each Arraylist, stored as a constant
	private int maxLimit = 50;

    private ArrayList<Float> wmewmaArray;

	// *These are the Mac Id of the BlueTooth Beacon*//

	String firstBeaconMac = "";
    String secondBeaconMac = "";

    private ReportEventResponse rer=null;

    NumberFormat formatter = new DecimalFormat("#0.00");

	/// Constructor initializes the variables ///

    private BlueToothGattBeacon(Context con) {
		contxt = con;
		final BluetoothManager mBluetoothManager = (BluetoothManager) contxt.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		mBeacon1 = new ArrayList<BlueToothBeacon>(maxLimit);
        mBeacon2 = new ArrayList<BlueToothBeacon>(maxLimit);
        wmewmaArray = new ArrayList<Float>();
	}



    /**
     * This is to be invoked when Driver Mode is ON
    * Configure the Scanning of the Beacon by checking for the bluetooth support
    * @param rer  Report Event Response which has the Beacon IDs
    */
    public void configureAndStartScanning(ReportEventResponse rer){

        // A null response does nothing. The MACs are replaced only when the beacon ID or MAC has a
        // value; otherwise the earlier ones stay.
        if (rer != null) {
            if (CoreUtil.hasValue(rer.getBeaconID()) || CoreUtil.hasValue(rer.getBeaconMac())) {
                firstBeaconMac = rer.getBeaconMac();
                secondBeaconMac = rer.getBeaconMac2();
            }
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
            {
                // Bluetooth is available and enabled.  Is LE available on this device too?
                if (!contxt.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
                {
                    Toast.makeText(contxt, "No Le Support", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    startScan();
                }
            }
            else {
                // Bluetooth is disabled
                // Prompt user to enable Bluetooth
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Scanning does not start on this path, so the method has to be called again once
                // Bluetooth is on.
                contxt.startActivity(enableBtIntent);
            }
        }
    }

    public void stop(){
        stopScan();
    }
	private void calculateError(){
        float countAbove = 0;
        float countBelow = 0;
        float apriori = 0;

        for(Float wm: wmewmaArray) {
            if (wm >= packetReceptionRateThreshold)
                ++countAbove;
            else {
                ++countBelow;
                ++apriori;
            }
        }
        float aposteriori = ((apriori / (float) wmewmaArray.size()) * 100);
    }

	private void  startScan() {
			mBluetoothAdapter.startLeScan(this);
	}

	private void stopScan()	{
		mBluetoothAdapter.stopLeScan(this);
	}

    // This method is encountered when a new packet reaches the app...like a packet received
	@Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

        // Only packets from the two configured MACs are kept. If both MACs are equal, every packet
        // goes to the first list. Each accepted packet triggers a recalculation and a driver-seat
        // broadcast.
        if (device.getAddress().equals(this.firstBeaconMac) || device.getAddress().equals(this.secondBeaconMac)){
            Date currentDate = new Date();

            //Create a BlueToolBeacon object from the received packet and add it to the array
            BlueToothBeacon mBleDevice = new BlueToothBeacon(device, rssi, currentDate.getTime());

            if(device.getAddress().equals(firstBeaconMac))
            {
                // Each list holds at most 50 packets, oldest dropped first, so PRR can reach at
                // most 50/20×100 = 250%.
                if (mBeacon1.size() >= maxLimit)
                    mBeacon1.remove(0);

                mBeacon1.add(mBleDevice);

            }
            else
            {
                if (mBeacon2.size() >= maxLimit)
                    mBeacon2.remove(0);

                mBeacon2.add(mBleDevice);
            }

            // Whenever a new packet arrives, recalculate the wmewma value
            calculateValues();

            Log.i(TAG, "New LE Device: " + device.getName() + " @ " + rssi + " @ scan record = " + scanRecord);

        }
    }

    /**
     * Wmewma calculation arrives here when it receives a new packet from the beacon
    **/
	private void calculateValues() {

        // Storing only the values that are useful for us within the last 9 seconds

        ArrayList<BlueToothBeacon> mBeaconTemp1 = new ArrayList<BlueToothBeacon>();
        ArrayList<BlueToothBeacon> mBeaconTemp2 = new ArrayList<BlueToothBeacon>();

        float avgRssi1 = 0, avgPrr1 = 0, meanRssi1 = 0;
        float avgRssi2 = 0, avgPrr2 = 0, meanRssi2 = 0;
        long diff1,diff2;

        int beaconsSent1 = 0;
        int beaconsReceived1 = 0;
        int beaconsSent2 = 0;
        int beaconsReceived2 = 0;
        Date currentDate = new Date();

        // This is done separately because different beacon might have been sent at different time slots even if these are 
        // put into the same Group/Array

        // Separating the values that are within the last 9 seconds...
        for (BlueToothBeacon item: this.mBeacon1)
        {
            // Because of abs(), timestamps ahead of the clock also count as inside the window.
            // Packets older than 9000 ms are left out here but stay in the lists until the cap
            // pushes them out.
            diff1 = Math.abs(currentDate.getTime() - item.getmTimeStamp());
            if(diff1 < (long)thresholdDurationInMillis)
                mBeaconTemp1.add(item);

        }
        currentDate = new Date();

        for (BlueToothBeacon item: this.mBeacon2)
        {
            diff2 = Math.abs(currentDate.getTime() - item.getmTimeStamp());
            if(diff2 < (long)thresholdDurationInMillis)
                mBeaconTemp2.add(item);

        }
		
		// This is to calculate the avgRssi and Average PRR for both the beacons separately
		
		for (int i = mBeaconTemp1.size() - 1; i >= 0; i--)
        {
            BlueToothBeacon item = mBeaconTemp1.get(i);
			avgRssi1 = avgRssi1 + item.getmSignal();
            beaconsReceived1++;
        }
        for (int i = mBeaconTemp2.size() - 1; i >= 0; i--)
        {
            BlueToothBeacon item = mBeaconTemp2.get(i);
            avgRssi2 = avgRssi2 + item.getmSignal();
            beaconsReceived2++;
        }
        meanRssi1 = avgRssi1 / (float)mBeaconTemp1.size();
        meanRssi2 = avgRssi2 / (float)mBeaconTemp2.size();

        // beaconsReceived equals the number of packets in the window, so e.g. 12 recent packets
        // give 60%.
        avgPrr1 = ((float)beaconsReceived1 / (weight)) * 100;
        avgPrr2 = ((float)beaconsReceived2 / (weight)) * 100;

        //Calculate the weighted moving average of the PRR here
        if(wmewma1 == -1)
            this.wmewma1 = avgPrr1;
        else
            wmewma1 = (alpha * avgPrr1 + (1-alpha)*wmewma1);
        if (wmewmaArray.size() >= maxLimit)
            wmewmaArray.remove(0);
        wmewmaArray.add(wmewma1);

        if(wmewma2 == -1)
            this.wmewma2 = avgPrr2;
        else
            wmewma2 = (alpha * avgPrr2 + (1-alpha)*wmewma2);


        // Baisc threshold based weighted mean calculation
		Boolean isDriver=false;
        // Only the first beacon's smoothed PRR decides the result.
        if (wmewma1 >= this.packetReceptionRateThreshold)
            isDriver = true;

        Log.i(TAG, "wmewma1 = " + wmewma1);

		// Sent on every accepted packet, even when the result has not changed.
		Intent data = new Intent("com.zendanex.antidistraction.driverSeatChange");
		data.putExtra("com.zendanex.antidistraction.isdriver", isDriver);
		LocalBroadcastManager.getInstance(contxt).sendBroadcast(data);
    }

}
