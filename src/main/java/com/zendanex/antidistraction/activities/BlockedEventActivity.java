/*
 * Shows the details of one blocked call or message and lets the user call the number back or reply
 * by SMS. onCreate loads the event by the id given in the intent, marks it as seen and keeps it in
 * the blocked field; intilizeUi fills the views from it. onClick handles the two buttons and also
 * the Accept and Cancel buttons of the reply dialog, because that dialog is created with this
 * activity as its click listener. currentDialog holds that dialog between clicks.
 */
package com.zendanex.antidistraction.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.activities.base.BaseFragmentActivity;
import com.zendanex.antidistraction.entities.UIBlockedEvent;
import com.zendanex.antidistraction.util.BlockedEventsDAO;
import com.zendanex.antidistraction.util.UIUtil;
import com.zendanex.core.antidistraction.entities.CoreBlockedEvent;
import com.zendanex.core.common.qlogger.Log;

/** An activity for displaying the blocked event details */
public class BlockedEventActivity extends BaseFragmentActivity implements View.OnClickListener {

	/** The blocked event to display */
	UIBlockedEvent blocked;

	/** The blocked event image */
	ImageView eventImg;
	/** The blocked event name */
	TextView name;
	/** The blocked event number */
	TextView number;
	/** The blocked event formatted date */
	TextView formattedDate;
	/** Text displayed below */
	TextView extra;

	/** The call blocked event caller button */
	Button call;
	/** The sms blocked event reply button */
	Button msg;

	/** The current dialog being displayed */
	Dialog currentDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blocked_event);

		// The launching intent must carry a long "blockedId" extra.
		long blockedId = getIntent().getExtras().getLong("blockedId");
		BlockedEventsDAO blockedEventsDAO = new BlockedEventsDAO(this);
		blockedEventsDAO.open();
		// The event is marked as seen before it is read, and the DAO is closed straight after the
		// read; later code only uses the loaded object.
		blockedEventsDAO.setBlockedEventDetailsSeen(blockedId, true);
		blocked = blockedEventsDAO.getUIBlockedEventById(blockedId);
		blockedEventsDAO.close();

		intilizeUi(blocked);
	}

	// INTITILIZE UI COMPONENTS

	/** Initialize the ui elements of the activity 
	 * @param blocked The blocked event to display */
	private void intilizeUi(UIBlockedEvent blocked) {
		eventImg = (ImageView) findViewById(R.id.eventImg);
		extra = (TextView) findViewById(R.id.extra);
		// Lets long message text scroll inside the view.
		extra.setMovementMethod(new ScrollingMovementMethod());
		formattedDate = (TextView) findViewById(R.id.formattedDate);
		name = (TextView) findViewById(R.id.name);
		number = (TextView) findViewById(R.id.number);

		call = (Button) findViewById(R.id.call);
		call.setOnClickListener(this);
		msg = (Button) findViewById(R.id.msg);
		msg.setOnClickListener(this);

		eventImg.setImageDrawable(blocked.getTypeImage());

		// Blocked calls show a fixed missed-call text; any other type shows the event's stored
		// extra info.
		if (blocked.getCoreBlockedEvent().getType() == CoreBlockedEvent.BlockedEventType.CALL) {
			extra.setText(getString(R.string.missed_call));
		} else {
			extra.setText(blocked.getCoreBlockedEvent().getExtraInfo());
		}

		String nameStr;
		String numberStr;
		// With a name, the name is the title and the number goes below it. With no name, for
		// example number 555 and an empty name, "555" goes in the name view and the number view is
		// left blank.
		if (UIUtil.hasValue(blocked.getCoreBlockedEvent().getName())) {
			nameStr = blocked.getCoreBlockedEvent().getName();
			numberStr = blocked.getCoreBlockedEvent().getPhoneNumber();
		} else {
			nameStr = blocked.getCoreBlockedEvent().getPhoneNumber();
			numberStr = "";
		}
		name.setText(nameStr);
		number.setText(numberStr);
		formattedDate.setText(blocked.getFormattedDateTime());
	}

	/**
	 * Listen for button clicks
	 * 
	 * @param view
	 *            View that was clicked
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == call.getId()) {
			// launch Phone number
			try {
				// ACTION_CALL starts the call directly. Only ActivityNotFoundException is caught,
				// and it is logged.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
	             callIntent.setData(Uri.parse("tel:" + blocked.getCoreBlockedEvent().getPhoneNumber()));
	             startActivity(callIntent);			
			} catch (ActivityNotFoundException activityException) {
				 Log.d("Calling a Phone Number", "Call failed" + activityException);
			}
	   } else if (view.getId() == msg.getId()) {
			// create sms prombt
			currentDialog = UIUtil.creatPromptDialog(this, getString(R.string.message), getString(R.string.reply_to)
					+ (UIUtil.hasValue(blocked.getCoreBlockedEvent().getName()) ? blocked.getCoreBlockedEvent().getName() : blocked
							.getCoreBlockedEvent().getPhoneNumber()), false, this, this, 
							-1, 5);
			// Accept and Cancel clicks in this dialog come back into onClick.
			currentDialog.show();

		}

		// This part runs on every click, including the two main buttons, whose ids match neither
		// dialog button. currentDialog is still set after it is dismissed.
		if (currentDialog != null) {
			if (view.getId() == currentDialog.findViewById(R.id.dlgAccept).getId()) {
				EditText prombtDlgText = (EditText) currentDialog.findViewById(R.id.dlgText);
				String currentMessage = prombtDlgText.getText().toString();
				if (UIUtil.hasValue(currentMessage)) {
					// perform send SMS!
					SmsManager sm = SmsManager.getDefault();
					// divideMessage splits the text into SMS-sized parts, so a long reply is sent
					// as one multipart message. The null intents mean no sent or delivery
					// callbacks are requested.
					sm.sendMultipartTextMessage(blocked.getCoreBlockedEvent().getPhoneNumber(), null, sm.divideMessage(prombtDlgText.getText()
							.toString()), null, null);


					currentDialog.dismiss();
				} else {
					// Show error message in prombt
					TextView error = (TextView) currentDialog.findViewById(R.id.dlgError);
					// An empty reply keeps the dialog open and shows the error text in it.
					error.setText(getString(R.string.empty_msg_error));
				}
			} else if (view.getId() == currentDialog.findViewById(R.id.dlgCancel).getId()) {
				currentDialog.dismiss();
			}
		}

	}

}
