/*
 * Ranges Estimote beacons named by a ReportEventResponse, decides whether the phone sits in the
 * driver seat, and broadcasts that decision locally through the driverSeatChange action. start
 * installs the ranging listener, checks Bluetooth and calls connectToService, which ranges a
 * region built from the response's beacon ID. Each ranging callback stores the beacons matched by
 * MAC. With one configured beacon, its distances go through a rolling mean in
 * broadCastBasedOnMean; with two, calculateBasedOnBeacons compares their RSSI. Both paths also
 * start or stop the QDS service by distance, and stop ends ranging and that service.
 */
package com.zendanex.core.antidistraction.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.estimote.sdk.Utils;
import com.zendanex.core.QDS.QDSServiceStarter;
import com.zendanex.core.antidistraction.entities.ReportEventResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method here runs on the one instance kept by getInstance. It is never started as a real
 * screen; the Bluetooth prompt is opened through the context it was created with.
 */
@SuppressLint("DefaultLocale")
public class EstimoteDriverDetection extends Activity {

	private static final String TAG = EstimoteDriverDetection.class
			.getSimpleName();

	/**
	 * Created on the first getInstance call with that call's context, which every later broadcast,
	 * toast and service call uses.
	 */
	private static EstimoteDriverDetection mInstance = null;
	private static final String identifier = "rid";
	private BeaconManager beaconManager;

	ArrayList<Boolean> driver = new ArrayList<Boolean>(3);
	/**
	 * Rolling window of the last ten single-beacon distances, seeded with zeros by the
	 * constructor.
	 */
	ArrayList<Double> distanceValues = new ArrayList<Double>(8);
	/**
	 * Default only; start overwrites it with the stored preference divided by 100.
	 */
	double thresholdDistance = 0.6;
	double thresholdDistanceForBackSeat = 1.2;
	/**
	 * Distance above which the QDS service is stopped, used by both the one-beacon and two-beacon
	 * paths.
	 */
	double carThresholdDistance = 2.0;
	/**
	 * Readings received since the last mean broadcast; runs 0 to 4.
	 */
	int singalCount = 0;
	int unlockCount = 0;

	private Region SPECIFIC_ESTIMOTE_BEACONS_REGION = null;
	private ReportEventResponse rer = null;

	private Beacon firstBeacon;
	private Beacon secondBeacon;
	private boolean multiBeacon;

	Context contxt = null;

	/**
	 * Both lists are pre-filled so broadCastBasedOnMean can always drop index 0 and append,
	 * keeping a fixed size.
	 */
	private EstimoteDriverDetection(Context con) {
		contxt = con;
		distanceValues.add(0.0);
		distanceValues.add(0.0);
		distanceValues.add(0.0);
		distanceValues.add(0.0);
		distanceValues.add(0.0);
		distanceValues.add(0.0);
		distanceValues.add(0.0);
		distanceValues.add(0.0);
		distanceValues.add(0.0);
		distanceValues.add(0.0);
		driver.add(false);
		driver.add(false);
		driver.add(false);
		firstBeacon = null;
		secondBeacon = null;
		multiBeacon = false;
	}

	/**
	 * Later calls return the existing instance and ignore the context they pass.
	 */
	public static EstimoteDriverDetection getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new EstimoteDriverDetection(context);
		}
		return mInstance;
	}

	/**
	 * Returns without doing anything unless the response has a beacon ID and a first MAC;
	 * otherwise it replaces the stored response, so the listener and later calls read the new one.
	 */
	public void start(ReportEventResponse rer) {
		if (rer == null || !CoreUtil.hasValue(rer.getBeaconID())
				|| !CoreUtil.hasValue(rer.getBeaconMac())) {
			return;
		}

		// A second MAC selects the two-beacon RSSI comparison in the ranging callback.
		if (CoreUtil.hasValue(rer.getBeaconMac2())) {
			multiBeacon = true;
		} else
			multiBeacon = false;

		// Kept across configurations, so connectToService replaces the ranged region on it
		// instead of leaving an earlier manager ranging too.
		if (beaconManager == null)
			beaconManager = new BeaconManager(contxt);
		this.rer = rer;
		thresholdDistance = CoreAntiDistractionPreferences
				.getBeaconThreshold(contxt);
		// A stored preference of 60, for example, gives a threshold of 0.6.
		thresholdDistance = thresholdDistance / 100;
		beaconManager.setRangingListener(new BeaconManager.RangingListener() {
			@Override
			public void onBeaconsDiscovered(Region region, List<Beacon> beacons) {
				try {
					// MACs match case-insensitively. Nothing in this class resets the beacon
					// fields to null after construction, so a beacon seen in an earlier callback
					// stays set while absent from later ones.
					for (Beacon rangedBeacon : beacons) {
						if (rangedBeacon.getMacAddress().equalsIgnoreCase(
								EstimoteDriverDetection.this.rer.getBeaconMac())) {
							firstBeacon = rangedBeacon;
						} else if (rangedBeacon.getMacAddress()
								.equalsIgnoreCase(EstimoteDriverDetection.this.rer.getBeaconMac2())) {
							// found second beacon
							secondBeacon = rangedBeacon;

						}
					}

					// Reached only until one of the configured beacons has been seen once; it
					// reports "not driver".
					if (firstBeacon == null && secondBeacon == null) {
						Intent intent = new Intent(
								"com.zendanex.antidistraction.driverSeatChange");
						intent.putExtra(
								"com.zendanex.antidistraction.isdriver",
								false);
						LocalBroadcastManager.getInstance(contxt)
								.sendBroadcast(intent);
					} else {
						// In two-beacon mode this runs even when only one of them has been seen;
						// the one-beacon path needs the first beacon.
						if (multiBeacon) {
							calculateBasedOnBeacons();
						} else if (firstBeacon != null) {
							double distance = Utils
									.computeAccuracy(firstBeacon);
							Log.i(TAG, "Estimote RANGE for second beacon=  "
									+ distance);
							broadCastBasedOnMean(distance);
						}
					}

				} catch (Exception e) {
					Log.e(TAG, "Exception is " + e, e);
				}
			}
		});

		try {
			// If Bluetooth is off, this call only shows the enable prompt. Ranging starts only
			// when a later start call finds Bluetooth on and reaches connectToService.
			if (!beaconManager.hasBluetooth()) {
				Toast.makeText(contxt,
						"Device does not have Bluetooth Low Energy",
						Toast.LENGTH_LONG).show();
			} else if (!beaconManager.isBluetoothEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				Toast.makeText(contxt,
						"Your device bluetooth is disable please enable it",
						Toast.LENGTH_LONG).show();
				// Opened through the kept context, as this instance is no attached screen.
				contxt.startActivity(enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} else {
				connectToService();
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception is " + e, e);
		}

	}

	/**
	 * Driver is true only when both beacons are known, the first's RSSI is at least the second's,
	 * and the first's estimated distance is below 1.2. For example, RSSI -60 against -70 with
	 * distance 0.9 gives true; the same RSSIs with distance 1.5 give false.
	 */
	public void calculateBasedOnBeacons() {
		Boolean isDriver = false;
		if (firstBeacon != null && secondBeacon != null) {
			// find proximity of both of them
			Log.i(TAG, "Estimote First beacon Rssi = " + firstBeacon.getRssi()
					+ " Second beacon RSSI = " + secondBeacon.getRssi());
			if (firstBeacon.getRssi() >= secondBeacon.getRssi()) {
				double distance = Utils.computeAccuracy(firstBeacon);
				Log.i(TAG, "Estimote First beacon distance = " + distance);
				if (distance < thresholdDistanceForBackSeat)
					isDriver = true;
				else
					isDriver = false;
			} else
				isDriver = false;

		}

		// The QDS service is stopped beyond 2.0 and started at or within it, with the response's
		// source-of-data ID; only for responses that have one, and once the first beacon is known.
		if (CoreUtil.hasValue(rer.getSourceOfDataID()) && firstBeacon != null) {
			Boolean startSOT = false;
			// Uses the latest single reading, not the rolling mean of the one-beacon path.
			double distance = Utils.computeAccuracy(firstBeacon);
			if (distance > carThresholdDistance) {
				startSOT = false;
				QDSServiceStarter.stopService(contxt);
				Log.i(TAG, "Estimote stop SOD");
			} else {
				QDSServiceStarter.startServiceWithDeviceID(contxt,
						rer.getSourceOfDataID());
				startSOT = true;
				Log.i(TAG, "Estimote start SOD");
			}
		}

		Intent intent = new Intent(
				"com.zendanex.antidistraction.driverSeatChange");
		intent.putExtra("com.zendanex.antidistraction.isdriver",
				isDriver);
		Log.i(TAG, "Estimote calculateBasedOnBeacons" + isDriver);
		LocalBroadcastManager.getInstance(contxt).sendBroadcast(intent);

	}

	/**
	 * Drops the oldest value and appends the new one, so the window stays at ten. Only every fifth
	 * call computes a mean and broadcasts.
	 */
	public void broadCastBasedOnMean(double distance) {

		// broadcasting for each signal is not optimal, therefore average
		// the past values
		distanceValues.remove(0);
		distanceValues.add(distance);
		// Starting from 0, calls one to four raise the count to 4. The fifth call finds 4, resets
		// to 0 and broadcasts.
		if (singalCount < 4) {
			singalCount++;
		} else {
			singalCount = 0;
			double total = 0;
			for (double d : distanceValues) {
				total += d;
			}
			// The mean covers all ten entries, including seeded zeros that have not yet been
			// pushed out. For example, five first readings of 1.0 give 5.0 / 10 = 0.5.
			double meanDistance = total / distanceValues.size();

			Log.i(TAG, "Estimote Median distance IS " + meanDistance);
			Boolean isDriver;
			// A mean exactly equal to the threshold counts as driver.
			if (meanDistance > thresholdDistance) {
				isDriver = false;
			} else {
				isDriver = true;
			}
			Boolean startSOT = false;

			if (CoreUtil.hasValue(rer.getSourceOfDataID())) {

				if (meanDistance > carThresholdDistance) {
					startSOT = false;
					QDSServiceStarter.stopService(contxt);
					Log.i(TAG, "Estimote stop SOD");
				} else {
					QDSServiceStarter.startServiceWithDeviceID(contxt,
							rer.getSourceOfDataID());
					startSOT = true;
					Log.i(TAG, "Estimote start SOD");
				}
			}

			Intent intent = new Intent(
					"com.zendanex.antidistraction.driverSeatChange");
			intent.putExtra("com.zendanex.antidistraction.isdriver",
					isDriver);
			Log.i(TAG, "Estimote " + isDriver);
			Log.i(TAG, "Estimote unlock counter " + unlockCount);
			LocalBroadcastManager.getInstance(contxt).sendBroadcast(intent);
		}
	}

	/**
	 * Stops ranging only if a region was started, but stops the QDS service in every case. If
	 * stopRanging throws, the service stop and the region reset are skipped. The manager and
	 * listener stay in place for the next start.
	 */
	public void stop() {
		try {
			if (SPECIFIC_ESTIMOTE_BEACONS_REGION != null) {
				beaconManager.stopRanging(SPECIFIC_ESTIMOTE_BEACONS_REGION);
			}
			QDSServiceStarter.stopService(contxt);
			Log.i(TAG, "Estimote stop SOD");
			SPECIFIC_ESTIMOTE_BEACONS_REGION = null;
		} catch (RemoteException e) {
			Log.d(TAG, "Error while stopping ranging", e);
		}
	}

	/**
	 * When the service is ready, stops any earlier region and then ranges the response's beacon ID
	 * with null major and minor, matching any major and minor.
	 */
	private void connectToService() {
		beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
			@Override
			public void onServiceReady() {
				try {
					if (SPECIFIC_ESTIMOTE_BEACONS_REGION != null) {
						beaconManager
								.stopRanging(SPECIFIC_ESTIMOTE_BEACONS_REGION);
					}
					String beaconId = rer.getBeaconID();
					SPECIFIC_ESTIMOTE_BEACONS_REGION = new Region(identifier,
							beaconId, null, null);
					beaconManager.startRanging(SPECIFIC_ESTIMOTE_BEACONS_REGION);
				} catch (Throwable e) {
					Log.e(TAG, "Cannot start ranging", e);
				}
			}
		});
	}

	private void monitor() {
		// Configure updates for region events.
		beaconManager
				.setMonitoringListener(new BeaconManager.MonitoringListener() {
					@Override
					public void onEnteredRegion(Region region,
							List<Beacon> beacons) {
						if (isAppInForeground(getApplicationContext())) {
							Toast.makeText(getApplicationContext(),
									"Entered region", Toast.LENGTH_LONG).show();
							try {
								beaconManager
										.startRanging(SPECIFIC_ESTIMOTE_BEACONS_REGION);
							} catch (RemoteException e) {
								Log.e(TAG, "Cannot start ranging", e);
							}
						}

					}

					@Override
					public void onExitedRegion(Region region) {
						if (isAppInForeground(getApplicationContext())) {
							Toast.makeText(getApplicationContext(),
									"Exited region", Toast.LENGTH_LONG).show();
						}
						try {
							beaconManager
									.stopRanging(SPECIFIC_ESTIMOTE_BEACONS_REGION);
						} catch (RemoteException e) {
							Log.e(TAG, e.getLocalizedMessage());
						}
					}
				});
	}

	@SuppressLint("DefaultLocale")
	public static boolean isAppInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> task = activityManager
				.getRunningTasks(1);
		if (task.isEmpty()) {
			return false;
		}
		return task
				.get(0)
				.topActivity
				.getPackageName()
				.equalsIgnoreCase(context.getPackageName());
	}

}
