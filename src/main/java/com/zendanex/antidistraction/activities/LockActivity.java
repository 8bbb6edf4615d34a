/*
 * Shows a full-screen lock screen over the keyguard that offers only a few chosen apps and
 * contacts, an emergency call and an unlock button, plus a live battery indicator. onCreate loads
 * the saved super apps and contacts, enriches them with installed-app labels and icons or contact
 * names and photos, and binds them to two non-scrolling grids. Taps on grid items, buttons and
 * dialog buttons all arrive in onClick, which either launches an app or sends local broadcasts
 * (call a number, snooze, unlock) for other components to act on. The battery receiver is
 * registered in onResume and removed in onPause, sharing isCharging, batteryAnimation and
 * batteryPct with the receiver.
 */
package com.zendanex.antidistraction.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.activities.base.BaseFragmentActivity;
import com.zendanex.antidistraction.adapters.SuperMenuItemAdapter;
import com.zendanex.antidistraction.entities.AntiDistractionMenuItem;
import com.zendanex.antidistraction.entities.UISuperApplication;
import com.zendanex.antidistraction.entities.UISuperContact;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.antidistraction.util.UIUtil;
import com.zendanex.core.antidistraction.Constants;
import com.zendanex.core.antidistraction.util.AntiDistractionEventsRadioStation;
import com.zendanex.core.common.qlogger.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InlinedApi")
public class LockActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	final private String TAG = "LockActivity";
	private IncomingCommunicationBroadcastReceiver communicationBroadcastReceiver;
	/**
	 * Set to true when the unlock button is pressed; nothing in this class reads it.
	 */
	private boolean markedToBeKilled = false;
	private BatteryBroadcastReceiver batteryBroadcastReceiver;
	private Dialog exitDialog;
	private Dialog emergencyDialog;
	private AnimationDrawable batteryAnimation;
	/**
	 * Shared by onResume and BatteryBroadcastReceiver so that level updates do not overwrite the
	 * charging animation while power is connected.
	 */
	private boolean isCharging;
	/**
	 * Last battery percentage passed to updateBatteryLevel; stays 0 until a level has been read,
	 * which the power-disconnected branch uses to tell whether it must fetch a fresh reading.
	 */
	private float batteryPct;
	private Timer failSafeTimer;
    private TimerTask failSafeTimerTask;
    private static final int FAIL_SAFE_TIMER_TIME = 3000;
    List<AntiDistractionMenuItem> superAppsMenuItems;
	List<AntiDistractionMenuItem> superContactsMenuItems;
	GridView contactsGridView;
	GridView appsGridView;
	
	/**
	 * Grid touch listener that returns true for ACTION_MOVE, so drags are swallowed and the grid
	 * cannot scroll, while down and up events pass through so taps still reach the item views.
	 */
	class DisableGridOnTouch implements GridView.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return event.getAction() == MotionEvent.ACTION_MOVE;
		}
		
	}
	/**
	 * Registered through LocalBroadcastManager, so it only hears broadcasts sent inside this
	 * process; the die action closes the lock screen, and any other action is ignored.
	 */
	private class IncomingCommunicationBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.zendanex.antidistraction.die")){
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flags are added before super.onCreate and setContentView so the screen turns
		// on and this activity is shown above a secure keyguard rather than behind it.
		int flags =  WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		getWindow().addFlags(flags);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock);


        //Gather data for super applications and contacts.
		//Groom the core data to be friendlier UI models.
        superAppsMenuItems = extractSuperAppsMenuItems(handleSuperApplications());
		// Both lists are built once here; the adapters below hold these same lists, so later
		// changes to them would only show after the adapters are notified.
		superContactsMenuItems = extractSuperContactsMenuItems(handleSuperContacts());
		
		//init UI grids.
		contactsGridView = (GridView) findViewById(R.id.contactsGridView);
		// The activity is passed as the item click listener, so taps on a grid cell end up in
		// onClick with the id super_menu_item.
		contactsGridView.setAdapter(new SuperMenuItemAdapter(this, superContactsMenuItems, this));
		//disable the grid scrolling, we don't want it.
		contactsGridView.setOnTouchListener(new DisableGridOnTouch());

		appsGridView = (GridView) findViewById(R.id.appsGridView);
		appsGridView.setAdapter(new SuperMenuItemAdapter(this, superAppsMenuItems, this));
		//disable the grid scrolling, we don't want it.
		appsGridView.setOnTouchListener(new DisableGridOnTouch());

	    //hook UI widgets
		Button unlockBtn = (Button) findViewById(R.id.done_btn);
		unlockBtn.setOnClickListener(this);
		Button emergencyBtn = (Button) findViewById(R.id.emergency_btn);
		emergencyBtn.setOnClickListener(this);

        //register for incoming commands.
		if(communicationBroadcastReceiver == null){
			// The null check keeps a second registration from happening; the receiver stays
			// registered until onDestroy.
			communicationBroadcastReceiver = new IncomingCommunicationBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.zendanex.antidistraction.die");
			intentFilter.addAction("com.zendanex.antidistraction.speedupdate");
			LocalBroadcastManager.getInstance(this).
				registerReceiver(communicationBroadcastReceiver, intentFilter);
		}
		
	}

	/**
	 * Wraps each contact in a menu item in input order; an empty input gives an empty list, so the
	 * grid shows nothing.
	 */
	private List<AntiDistractionMenuItem> extractSuperContactsMenuItems(List<UISuperContact> handleSuperContacts) {
		List<AntiDistractionMenuItem> contactMenuItems = new ArrayList<AntiDistractionMenuItem>();
		for(UISuperContact uiSuperContact: handleSuperContacts){
			contactMenuItems.add(new AntiDistractionMenuItem(uiSuperContact));
		}
		return contactMenuItems;
	}

	/**
	 * Same wrapping as for contacts, keeping the order that handleSuperApplications produced.
	 */
	private List<AntiDistractionMenuItem> extractSuperAppsMenuItems(List<UISuperApplication> handleSuperApplications) {
		List<AntiDistractionMenuItem> appMenuItems = new ArrayList<AntiDistractionMenuItem>();
		for(UISuperApplication uiSuperApplication: handleSuperApplications){
			appMenuItems.add(new AntiDistractionMenuItem(uiSuperApplication));
		}
		return appMenuItems;
	}

    //Groom the contacts for UI.
	private List<UISuperContact> handleSuperContacts() {
		// Each saved contact is looked up in the phone contacts by an exact match on its number
		// string; a contact with no matching row keeps whatever name and image it already had.
		List<UISuperContact> coreSuperContacts = AntiDistractionPreferences.getUISuperNumbers(this);
		//retrieve UI necessary contact information. (e.g. displayName, photo)
		for(UISuperContact contact : coreSuperContacts){
			Cursor cur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
			        null,                   
			        ContactsContract.CommonDataKinds.Phone.NUMBER+" = ?",                  
			        new String[] { String.valueOf(contact.getCoreSuperContact().getNumber()) },                   
			        null);      
			// Only the first matching row is used when several contacts share the number.
			if (cur.moveToFirst()){
			    String name =cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			    int photo_id = cur.getInt(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
			    Drawable photoDrawable = queryContactImage(photo_id);
			    if(photoDrawable == null){
			    	//fall back to the default person image
			    	photoDrawable = getResources().getDrawable(R.drawable.person);
			    }
			    contact.setImage(photoDrawable);
			    contact.getCoreSuperContact().setName(name);
			}
			cur.close();
		}
		return coreSuperContacts;
	}
	
	/**
	 * Finds the data row whose _ID equals the photo id from the phone row, reads its PHOTO blob,
	 * decodes it and rounds the corners with radius 20; returns null when there is no row or no
	 * blob, which makes the caller use the default person image.
	 */
	private Drawable queryContactImage(int imageDataRow) {
	    Cursor c = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, ContactsContract.Data._ID + "=?", new String[] { Integer.toString(imageDataRow) }, null);
	    byte[] imageBytes = null;
	    if (c != null) {
	        if (c.moveToFirst()) {
	            imageBytes = c.getBlob(0);
	        }
	        c.close();
	    }
	    Drawable updatedPhoto = null;
	    if (imageBytes != null) {
	    	Bitmap bp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
	        Bitmap updatedbitmap = UIUtil.getRoundedCornerBitmap(bp, 20);
	        updatedPhoto = new BitmapDrawable(getResources(), updatedbitmap);
	    }
	    return updatedPhoto;
	}

    //Groom the applications for UI.
	private List<UISuperApplication> handleSuperApplications() {
		// Matches saved super apps against installed packages: each match gets the live icon and
		// label and is moved from superAppsAtPref into latestSupers, so afterwards superAppsAtPref
		// holds only saved apps that are no longer installed.
		List<UISuperApplication> superAppsAtPref = AntiDistractionPreferences.getUISuperApplications(this);
		List<UISuperApplication> latestSupers = new ArrayList<UISuperApplication>();
        //Get all installed applications
		final PackageManager pm = getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		// The result follows the package manager's ordering, not the saved order. For example,
		// saved apps A, B and C with only C and A installed give a two-item list in whichever
		// order the package manager lists C and A.
		for (ApplicationInfo packageInfo : packages) {
			Iterator<UISuperApplication> iterator = superAppsAtPref.iterator();
			while(iterator.hasNext()){
				UISuperApplication internal = iterator.next();
				if(packageInfo.packageName.equals(internal.getCoreSuperApplication().getApplicationPackage())){
					latestSupers.add(internal);
					internal.setIcon(packageInfo.loadIcon(pm));
					internal.getCoreSuperApplication().setApplicationName(packageInfo.loadLabel(pm).toString());
					// Removing through the iterator avoids a ConcurrentModificationException and
					// ensures a saved entry is matched once even if the loop continues.
					iterator.remove();
				}
			}
		}
		//update core setting preferences, if a set of "superapps" was kicked out because it was not installed.
		if(!superAppsAtPref.isEmpty()){
			// Preferences are rewritten only when at least one saved app was missing, so they then
			// contain just the installed ones.
			AntiDistractionPreferences.setUISuperApplications(latestSupers, this);
		}
		return latestSupers;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(communicationBroadcastReceiver != null){
			// Matches the one-time registration in onCreate; without this the local broadcast
			// manager would keep a reference to a destroyed activity.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(communicationBroadcastReceiver);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Log the time the Lock Screen rises
		Log.d(TAG, "Lock Screen Rising from the dead At "+UIUtil.now());
		// power connected receiver filter
	    if(batteryBroadcastReceiver == null){
	    	// Registered on every resume and removed in onPause, so battery updates only reach the
	    	// screen while it is in the foreground.
	    	batteryBroadcastReceiver = new BatteryBroadcastReceiver();
	        IntentFilter battFilter = new IntentFilter();
	        battFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
	        battFilter.addAction(Intent.ACTION_POWER_CONNECTED);
	        battFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
	        registerReceiver(batteryBroadcastReceiver, battFilter);        
	    }
		// Passing a null receiver returns the current sticky battery intent without registering
		// anything, giving an immediate reading instead of waiting for the next broadcast.
		Intent battery = registerReceiver(null, 
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// Only the CHARGING status counts; a full or discharging battery shows the level icon
		// instead of the animation.
		boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING;		
		if(charging){
			isCharging = true;
			ImageView chrImg = (ImageView)findViewById(R.id.bat_img);
	        chrImg.setBackgroundResource(R.drawable.battery_charging);
	        batteryAnimation = (AnimationDrawable) chrImg.getBackground();
	        batteryAnimation.start();
		}
		else{
			isCharging = false;
			updateBatteryLevel(getBatteryPercentage(battery));
		}
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		if(batteryBroadcastReceiver != null){
			// Setting the field back to null is what lets the next onResume register a fresh
			// receiver.
			unregisterReceiver(batteryBroadcastReceiver);
			batteryBroadcastReceiver = null;
		}
		if(batteryAnimation != null){batteryAnimation.stop();}
		//Notify any interested component that Lock screen is going down.
		Log.d(TAG, "Lock Screen (onPause)  At "+UIUtil.now());
		// Sent each time the lock screen pauses, so listeners learn that it has left the
		// foreground.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.zendanex.antidistraction.saveme"));
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.done_btn){
			//Interact with the user
			markedToBeKilled = true;
			exitDialog = UIUtil.creatAlertDialog(this, getString(R.string.unlock), getString(R.string.foce_exit_warrning_message), false, this, this);
			exitDialog.show();			
		} else if(v.getId() == R.id.emergency_btn){
			long  number = AntiDistractionPreferences.getEmergencyNumber(this);
			// With no saved emergency number, the first three characters of the network operator
			// string, its mobile country code, are looked up in COUNTRY_EMERGENCY_MAP; for example
			// an operator of "31026" gives the key 310. An unknown code or an operator shorter
			// than three characters falls back to QATAR_EMERGENCY_NUMBER.
			if(number == Constants.PreferencesDefaults.DEFAULT_EMPTY_EMERGENCY_NUMBER){
				//we need to know which country we are in
				TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String networkOperator = manager.getNetworkOperator();
				if(networkOperator != null && networkOperator.length() >= 3) {
					String mcc = networkOperator.substring(0, 3);
					Integer value = Constants.COUNTRY_EMERGENCY_MAP.get(Integer.parseInt(mcc));
					if(value != null){
						number = value;
					} else { //in case the device was in a non-standard country
						number = Constants.PreferencesDefaults.QATAR_EMERGENCY_NUMBER;
					}
				}else { //in case the network could not be reached
					number = Constants.PreferencesDefaults.QATAR_EMERGENCY_NUMBER;
				}
			}
			// The chosen number is shown as the dialog text; the accept branch below reads it back
			// from the dlgLabel view and sends that text as the number to call.
			emergencyDialog = UIUtil.creatAlertDialog(this, getString(R.string.call_emergency_prombt_title), 
					String.valueOf(number)+"                                                   ", 
					false, this, this, getString(R.string.call), null, false);
			emergencyDialog.show();		
		} else if(v.getId() == R.id.super_menu_item){
			// The id of the item's parent view tells whether the tapped cell belongs to the apps
			// grid or the contacts grid.
			int parentId = ((View)v.getParent()).getId();
			if(parentId == appsGridView.getId()){
				SuperMenuItemAdapter smit = (SuperMenuItemAdapter) appsGridView.getAdapter();
				UISuperApplication sa = (UISuperApplication) smit.getSelectedAntiDistractionMenuItemLoad(v);
				PackageManager pm = getPackageManager();
				try{
					Intent it = pm.getLaunchIntentForPackage(sa.getCoreSuperApplication().getApplicationPackage());
					// An app without a launcher intent is silently ignored; only a failed start
					// shows the error toast.
					if(it != null){
						startActivity(it);
					}
				}catch(ActivityNotFoundException e){
					UIUtil.showShortTimeErrorToast(this, 
							String.format(getString(R.string.unable_to_start_application), sa.getCoreSuperApplication().getApplicationName()));
				}
			} else if(parentId == contactsGridView.getId()){
				SuperMenuItemAdapter smit = (SuperMenuItemAdapter) contactsGridView.getAdapter();
				UISuperContact sa = (UISuperContact) smit.getSelectedAntiDistractionMenuItemLoad(v);
				// The call itself is not placed here; a receiver elsewhere in the process handles
				// the callnumber broadcast with the NORMAL number type.
				Intent intent = new Intent("com.zendanex.antidistraction.callnumber");
				intent.putExtra("com.zendanex.antidistraction.numbertocall", sa.getCoreSuperContact().getNumber());
				intent.putExtra("com.zendanex.antidistraction.numbertype", Constants.PhoneNumberType.NORMAL);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
		}
		if(exitDialog != null && exitDialog.isShowing()){
			if (v.getId() == R.id.dlgAccept) {
				// Accepting the unlock dialog announces the unlock and asks for a snooze of
				// UNLIMITED_SNOOZE_TIME; the activity does not finish here and relies on the die
				// broadcast to close it.
				AntiDistractionEventsRadioStation.broadcastDeviceUnLocked(this);
				Intent intent = new Intent("com.zendanex.antidistraction.snooze");
				intent.putExtra("com.zendanex.antidistraction.snoozeTime", Constants.DefaultValues.UNLIMITED_SNOOZE_TIME);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				exitDialog.dismiss();
			} else if(v.getId() == R.id.dlgCancel) {
				exitDialog.dismiss();
			}
		} else if(emergencyDialog != null && emergencyDialog.isShowing()){
			if(v.getId() == R.id.dlgAccept){
				TextView editText = (TextView)emergencyDialog.findViewById(R.id.dlgLabel);
				String number = editText == null? "" : editText.getText().toString();
				// An empty number writes an error into the dialog, but the dialog is dismissed
				// right after in both cases.
				if(number.length() != 0){
					Intent intent = new Intent("com.zendanex.antidistraction.callnumber");
					intent.putExtra("com.zendanex.antidistraction.numbertocall", number+"");
					intent.putExtra("com.zendanex.antidistraction.numbertype", Constants.PhoneNumberType.EMERGENCY);
					LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				}else{
					TextView textView = (TextView)emergencyDialog.findViewById(R.id.dlgError);
					textView.setText(getString(R.string.call_emergency_prombt_empty_error));
				}
				emergencyDialog.dismiss();
			} else if(v.getId() == R.id.dlgCancel){
				emergencyDialog.dismiss();
				
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int parentId = parent.getId();
		if(parentId == appsGridView.getId()){
			SuperMenuItemAdapter smit = (SuperMenuItemAdapter) appsGridView.getAdapter();
			UISuperApplication sa = (UISuperApplication) smit.getSelectedAntiDistractionMenuItemLoad(view);
			PackageManager pm = getPackageManager();
			try{
				Intent it = pm.getLaunchIntentForPackage(sa.getCoreSuperApplication().getApplicationPackage());
				if(it != null){
					startActivity(it);
				}
			}catch(ActivityNotFoundException e){
				UIUtil.showShortTimeErrorToast(this, 
						String.format(getString(R.string.unable_to_start_application), sa.getCoreSuperApplication().getApplicationName()));
			}
		}
		
	}
	
	/**
	 * Because super is never called, the default handling for these keys does not run.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		//Consume all key presses while locked.
        return true;
    }
   
	
	/**
	 * Tracks battery changes while the lock screen is resumed and switches between the charging
	 * animation and a level icon.
	 */
	private class BatteryBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){
				// While charging, level updates are skipped so the animation stays in place.
				if(!isCharging){
					updateBatteryLevel(getBatteryPercentage(intent));
				}
			} else if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)){
				isCharging = true;
				ImageView chrImg = (ImageView)findViewById(R.id.bat_img);
		        chrImg.setBackgroundResource(R.drawable.battery_charging);
		        batteryAnimation = (AnimationDrawable) chrImg.getBackground();
		        batteryAnimation.start();
			} else if(intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")){
				isCharging = false;
				// The level is restored only when an animation had been started; a stored
				// percentage of 0 means no level was read since the screen came up charging, so
				// the sticky battery intent is read first.
				if(batteryAnimation != null){
					batteryAnimation.stop();
					if(getBatteryPct() == 0f){
						Intent battery = registerReceiver(null, 
								new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
						setBatteryPct(getBatteryPercentage(battery));
					}
					updateBatteryLevel(getBatteryPct());
				}
				
			}
			
		}
		
	}
	
	/**
	 * Maps the percentage onto eleven icons in steps of ten, with upper bounds inclusive; for
	 * example 42.0 falls in (35, 45] and shows stat_sys_battery_40, and 95.5 shows
	 * stat_sys_battery_100. A value of 0 or below matches no branch and leaves the current image.
	 */
	private void updateBatteryLevel(float batteryPct) {
		setBatteryPct(batteryPct);
		if(batteryPct > 0f && batteryPct <= 5f){
			((ImageView)findViewById(R.id.bat_img)).setBackgroundResource(R.drawable.stat_sys_battery_0);
		} else if(batteryPct > 5f && batteryPct <= 15f){
			((ImageView)findViewById(R.id.bat_img)).setBackgroundResource(R.drawable.stat_sys_battery_10);
		} else if(batteryPct > 15f && batteryPct <= 25f){
			((ImageView)findViewById(R.id.bat_img)).setBackgroundResource(R.drawable.stat_sys_battery_20);
		} else if(batteryPct > 25f && batteryPct <= 35f){
			((ImageView)findViewById(R.id.bat_img)).setBackgroundResource(R.drawable.stat_sys_battery_30);
		} else if(batteryPct > 35f && batteryPct <= 45f){
			((ImageView)findViewById(R.id.bat_img)).setBackgroundResource(R.drawable.stat_sys_battery_40);
		} else if(batteryPct > 45f && batteryPct <= 55f){
			((ImageView)findViewById(R.id.bat_img)).setBackgroundResource(R.drawable.stat_sys_battery_50);
		} else if(batteryPct > 55f && batteryPct <= 65f){
			((ImageView)findViewById(R.id.bat_img)).setBackgroundResource(R.drawable.stat_sys_battery_60);
		} else if(batteryPct > 65f && batteryPct <= 75f){
			((ImageView)findViewById(R.id.bat_img)).setBackgroundResource(R.drawable.stat_sys_battery_70);
		} else if(batteryPct > 75f && batteryPct <= 85f){
			((ImageView)findViewById(R.id.bat_img)).setBackgroundResource(R.drawable.stat_sys_battery_80);
		} else if(batteryPct > 85f && batteryPct <= 95f){
			((ImageView)findViewById(R.id.bat_img)).setBackgroundResource(R.drawable.stat_sys_battery_90);
		} else if(batteryPct > 95f){
			((ImageView)findViewById(R.id.bat_img)).setBackgroundResource(R.drawable.stat_sys_battery_100);
		} 
	}

	/**
	 * Turns the raw level and scale extras into a 0 to 100 value; for example level 45 with scale
	 * 100 gives 45.0. A missing extra defaults to -1 before the division.
	 */
	private float getBatteryPercentage(Intent battery) {
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		return ((float)level / (float)scale) * 100.0f;
	}

	private float getBatteryPct() {
		return batteryPct;
	}

	private void setBatteryPct(float batteryPct) {
		this.batteryPct = batteryPct;
	}

}
