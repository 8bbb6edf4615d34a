/*
 * Stand-in for the beacon SDK's BeaconManager, used because the beacon SDK, its scanning service
 * and beacon hardware cannot be had here. Bluetooth presence and state are read from the device;
 * the beacons in range are what a run or test reports with reportBeacons.
 */
package com.estimote.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/** Connects to the scanning service and tells its listener the beacons seen in the regions it ranges. */
public class BeaconManager {

	public interface RangingListener {
		void onBeaconsDiscovered(Region region, List<Beacon> beacons);
	}

	public interface MonitoringListener {
		void onEnteredRegion(Region region, List<Beacon> beacons);

		void onExitedRegion(Region region);
	}

	public interface ServiceReadyCallback {
		void onServiceReady();
	}

	/** Managers connected to the scanning service. */
	private static final List<BeaconManager> connected = new ArrayList<BeaconManager>();

	private final Context context;
	private final List<Region> rangedRegions = new ArrayList<Region>();
	private RangingListener rangingListener;
	private MonitoringListener monitoringListener;

	public BeaconManager(Context context) {
		this.context = context;
	}

	public void setRangingListener(RangingListener listener) {
		rangingListener = listener;
	}

	/** Kept for region monitoring, which nothing here starts. */
	public void setMonitoringListener(MonitoringListener listener) {
		monitoringListener = listener;
	}

	public boolean hasBluetooth() {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/** Connects to the scanning service; the callback is told before this returns. */
	public void connect(ServiceReadyCallback callback) {
		synchronized (connected) {
			if (!connected.contains(this)) {
				connected.add(this);
			}
		}
		// The real SDK calls back later, once its scanning service has bound.
		callback.onServiceReady();
	}

	public void startRanging(Region region) throws RemoteException {
		checkConnected();
		rangedRegions.add(region);
	}

	public void stopRanging(Region region) throws RemoteException {
		checkConnected();
		rangedRegions.remove(region);
	}

	private void checkConnected() throws RemoteException {
		synchronized (connected) {
			if (!connected.contains(this)) {
				throw new RemoteException("Not connected to the beacon service");
			}
		}
	}

	/**
	 * Run/test hook: the beacons now in range. Every connected manager's ranging listener is told,
	 * for each region it ranges, the beacons of that region (possibly none), on the caller's thread.
	 */
	public static void reportBeacons(List<Beacon> beacons) {
		List<BeaconManager> managers;
		synchronized (connected) {
			managers = new ArrayList<BeaconManager>(connected);
		}
		for (BeaconManager manager : managers) {
			for (Region region : new ArrayList<Region>(manager.rangedRegions)) {
				List<Beacon> inRegion = new ArrayList<Beacon>();
				for (Beacon beacon : beacons) {
					if (region.matches(beacon)) {
						inRegion.add(beacon);
					}
				}
				if (manager.rangingListener != null) {
					manager.rangingListener.onBeaconsDiscovered(region, inRegion);
				}
			}
		}
	}

	/** Run/test hook: disconnects every manager. */
	public static void reset() {
		synchronized (connected) {
			connected.clear();
		}
	}
}
