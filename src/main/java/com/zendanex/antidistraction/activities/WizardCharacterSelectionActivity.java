/*
 * Runs the wizard step where the user picks one of eight character images before moving on to name
 * entry. Each click reaches onClick, which first moves a shared selection overlay onto the tapped
 * button's FrameLayout and stores the button tag in preferences. It then walks an ordered chain:
 * open dialogs first, then Next, Skip and finally the character buttons that set characterName and
 * characterType. On first use a terms dialog is shown, and accepting it leads to a one-time
 * notification and then a second notice dialog. Next passes the choice to WizardSelectNameActivity
 * with request code 123, and a cancelled result closes this screen too.
 */
package com.zendanex.antidistraction.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.antidistraction.util.ConsumerConstants;
import com.zendanex.antidistraction.util.UIUtil;
import com.zendanex.core.antidistraction.util.CoreUtil;

/**
 * Wizard character selection activity, this class allows the user to select a character from the list of
 * eight characters and it shows notification dialog for terms and conditions, for first time use,
 * also this activity shows error dialog if the user try to proceed without
 * choosing a specific character.
 * 
 */
public class WizardCharacterSelectionActivity extends WizardMainActivity implements View.OnClickListener
{

	/**
	 * Character buttons, matched by id in onClick; each also moves the overlay when its direct
	 * parent is a FrameLayout.
	 */
	ImageButton	qatariMan;
	ImageButton	qatariWomen;
	ImageButton	arabMan;
	ImageButton	arabWomen;
	ImageButton	westrenMan;
	ImageButton	westrenWomen;
	ImageButton	indianMan;
	ImageButton	indianWomen;
	Button		nextButton;
	Button		skipWizardButton;

	/**
	 * True only until the first onResume after onCreate, so onResume can tell the initial display
	 * apart from a return to this screen.
	 */
	boolean		firstTimeResume;

	/**
	 * Empty string means no character has been chosen yet, and the Next branch checks for it.
	 * Otherwise it holds a locale-specific image file name such as qatari_man_en_bubble.png.
	 */
	String		characterName;

	/**
	 * Set together with characterName from ConsumerConstants.CharacterType and forwarded as the
	 * characterType extra.
	 */
	int			characterType;

	// boolean to check if the user is coming from settings page.
	boolean		isRegFromSettings	= false;

	Dialog		errorDialoge;
	Dialog		disclaimerDialoge;

	Dialog		qatarOnlyDialoge;

	// dialog to show notification for first time use.
	Dialog		singleTimeNotificationDialog;

	/**
	 * A single overlay image is moved between FrameLayouts, so at most one character shows it at a
	 * time.
	 */
	ImageView	selectionImage		= null;

	/**
	 * Parent that currently holds selectionImage; it is non-null whenever the overlay has a
	 * parent, because onClick assigns it before adding the overlay.
	 */
	FrameLayout	lastSelectedLayout	= null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// An EXIT_ME extra closes the screen at once, without building views or showing dialogs.
		if (getIntent().getBooleanExtra("EXIT_ME", false))
		{
			finish();
		}
		else
		{
			Bundle bundle = getIntent().getExtras();
			isRegFromSettings = false;
			// getExtras() returns null when the intent has no extras; the resulting exception is
			// swallowed, so the flag stays false in that case.
			try
			{
				isRegFromSettings = bundle.getBoolean("settingRegistration");
			}
			catch (Exception e)
			{
			}
			firstTimeResume = true;

			setContentView(R.layout.activity_wizard_character_selection);
			// Must run after isRegFromSettings is read, because initializeViews hides the Skip
			// button based on it.
			initializeViews();

			if (!AntiDistractionPreferences.isUserAcceptedTerms(this))
			{
				showTermsAndConditionsDialog();
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replaces the stored intent so the EXIT_ME check reads the newly delivered extras rather
		// than the ones from creation.
		setIntent(intent);
		if (getIntent().getBooleanExtra("EXIT_ME", false))
		{
			finish();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// super.onResume may already have finished the screen if the wizard was skipped. In the
		// settings flow, any resume after the first, such as a return from the name screen, closes
		// this screen.
		if (isRegFromSettings && !firstTimeResume)
		{
			finish();
		}
		firstTimeResume = false;
	}

	private void initializeViews()
	{
		// initialize the qatari man character image
		qatariMan = (ImageButton) findViewById(R.id.qatari_man);
		qatariMan.setOnClickListener(this);
		// initiale the qatari women image
		qatariWomen = (ImageButton) findViewById(R.id.qatari_women);
		qatariWomen.setOnClickListener(this);
		// initiale the arab man image
		arabMan = (ImageButton) findViewById(R.id.arab_man);
		arabMan.setOnClickListener(this);
		// initiale the arab women image
		arabWomen = (ImageButton) findViewById(R.id.arab_women);
		arabWomen.setOnClickListener(this);
		// initiale the western man image
		westrenMan = (ImageButton) findViewById(R.id.westren_man);
		westrenMan.setOnClickListener(this);
		// initiale the western women image
		westrenWomen = (ImageButton) findViewById(R.id.westren_women);
		westrenWomen.setOnClickListener(this);
		// initiale the Indian man image
		indianMan = (ImageButton) findViewById(R.id.indian_man);
		indianMan.setOnClickListener(this);
		// initiale the Indian women image
		indianWomen = (ImageButton) findViewById(R.id.indian_women);
		indianWomen.setOnClickListener(this);

		// initialize the next button.
		nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(this);

		skipWizardButton = (Button) findViewById(R.id.skipWizardBtn);
		skipWizardButton.setOnClickListener(this);
		if (isRegFromSettings)
		{
			// From settings the wizard cannot be skipped. The shared static skip flag is also
			// cleared, so a skip from an earlier run does not make onStop or onResume finish this
			// screen.
			skipWizardButton.setVisibility(View.GONE);
			setSkipFalse();
		}

		// initializing the name of the selected character
		characterName = "";

		// initializing the selected character image
		selectionImage = new ImageView(this);
		selectionImage.setImageResource(R.drawable.choose_character);
	}

	@Override
	public void onClick(View v)
	{

		// Exact class comparison, so only a button whose direct parent is a plain FrameLayout, not
		// a subclass, moves the overlay. This block runs on every click, before the chain below
		// and regardless of open dialogs.
		if (v.getParent().getClass() == FrameLayout.class)
		{
			// A view may have only one parent, so it must be removed before addView; adding it
			// while it is still attached elsewhere throws IllegalStateException.
			if (selectionImage.getParent() != null)
			{
				lastSelectedLayout.removeView(selectionImage);
			}

			lastSelectedLayout = (FrameLayout) v.getParent();
			lastSelectedLayout.addView(selectionImage);
			ImageButton imageButton = (ImageButton) v;
			String imageName = (String) imageButton.getTag();
			getResources().getIdentifier(imageName, "drawable", getPackageName());

			// Only the tag is saved here; characterName and characterType are set later by the
			// matching branch of the chain.
			AntiDistractionPreferences.setUserImageId(imageName, this);
		}

		// Dialog branches come first, so while any of these dialogs is showing, clicks never reach
		// the Next or character branches.
		if (disclaimerDialoge != null && disclaimerDialoge.isShowing())
		{

			if (v.getId() == disclaimerDialoge.findViewById(R.id.dlgAccept).getId())
			{
				disclaimerDialoge.dismiss();
				// set value to preferences that the user approved the
				// disclaimer
				AntiDistractionPreferences.setUserAcceptedTerms(true, this);

				singleTimeNotificationDialog = UIUtil.creatAlertDialog(
						this,
						getString(R.string.single_time_notification_title),
						getString(R.string.single_time_notification_body), false, this, null);

				singleTimeNotificationDialog.show();

				// Enable service automatically
				AntiDistractionPreferences.setEnabledService(true, this);
			}
			else if (v.getId() == disclaimerDialoge.findViewById(R.id.dlgCancel).getId())
			{
				finish();
			}
		}
		else if (qatarOnlyDialoge != null && qatarOnlyDialoge.isShowing())
		{
			if (v.getId() == qatarOnlyDialoge.findViewById(R.id.dlgAccept).getId())
			{
				qatarOnlyDialoge.dismiss();
			}
			else
			{
				if (v.getId() == disclaimerDialoge.findViewById(R.id.dlgCancel).getId())
				{
					finish();
				}
			}
		}
		else if (singleTimeNotificationDialog != null && singleTimeNotificationDialog.isShowing())
		{
			// Any click while the one-time notification is showing dismisses it and opens the
			// notice dialog, which completes the sequence terms, notification, notice.
			singleTimeNotificationDialog.dismiss();
			showQatarOnlyDialog();
		}
		else if (v.getId() == nextButton.getId())
		{
			// if there is no character image selected yet the show error
			// dialog.
			if (characterName.equals(""))
			{
				// Created with only an OK label; later clicks go to the errorDialoge branch, which
				// dismisses it on either button id.
				errorDialoge = UIUtil.creatAlertDialog(this, getString(R.string.warning),
						getString(R.string.Select_any_character), false, this, null,
						getString(R.string.ok), null, false);
				errorDialoge.show();
			}
			else
			{
				// Moving to another wizard screen
				Intent startIntent = new Intent(this, WizardSelectNameActivity.class);
				startIntent.putExtra("characterName", characterName);
				startIntent.putExtra("settingRegistration", isRegFromSettings);
				startIntent.putExtra("characterType", characterType);
				// Request code 123 links this launch to onActivityResult, which finishes this
				// screen when the name screen returns RESULT_CANCELED.
				startActivityForResult(startIntent, 123);
			}
		}
		else if (errorDialoge != null && errorDialoge.isShowing())
		{
			if (v.getId() == errorDialoge.findViewById(R.id.dlgAccept).getId())
			{
				errorDialoge.dismiss();
			}
			else if (v.getId() == errorDialoge.findViewById(R.id.dlgCancel).getId())
			{
				errorDialoge.dismiss();
			}
		}
		else if (v.getId() == skipWizardButton.getId())
		{
			skipWizard();
		}
		else if (v.getId() == qatariMan.getId())
		{
			// A locale code of 1 selects the _ar_ bubble image and any other value selects the
			// _en_ one; every character branch repeats this pattern.
			if (CoreUtil.getLocale() == 1)
			{
				characterName = "qatari_man_ar_bubble.png";
			}
			else
			{
				characterName = "qatari_man_en_bubble.png";
			}
			characterType = ConsumerConstants.CharacterType.qatariMan;

		}
		else if (v.getId() == qatariWomen.getId())
		{
			if (CoreUtil.getLocale() == 1)
			{
				characterName = "qatari_woman_ar_bubble.png";
			}
			else
			{
				characterName = "qatari_woman_en_bubble.png";
			}
			characterType = ConsumerConstants.CharacterType.qatariWomen;

		}

		else if (v.getId() == arabMan.getId())
		{
			if (CoreUtil.getLocale() == 1)
			{
				characterName = "arab_man_ar_bubble.png";
			}
			else
			{
				characterName = "arab_man_en_bubble.png";
			}
			characterType = ConsumerConstants.CharacterType.arabMan;

		}
		else if (v.getId() == arabWomen.getId())
		{
			if (CoreUtil.getLocale() == 1)
			{
				characterName = "arab_woman_ar_bubble.png";
			}
			else
			{
				characterName = "arab_woman_en_bubble.png";
			}
			characterType = ConsumerConstants.CharacterType.arabWomen;

		}

		else if (v.getId() == westrenMan.getId())
		{
			if (CoreUtil.getLocale() == 1)
			{
				characterName = "western_man_ar_bubble.png";
			}
			else
			{
				characterName = "western_man_en_bubble.png";
			}
			characterType = ConsumerConstants.CharacterType.westernMan;

		}
		else if (v.getId() == westrenWomen.getId())
		{
			if (CoreUtil.getLocale() == 1)
			{
				characterName = "western_woman_ar_bubble.png";
			}
			else
			{
				characterName = "western_woman_en_bubble.png";
			}
			characterType = ConsumerConstants.CharacterType.westrenWomen;

		}
		else if (v.getId() == indianMan.getId())
		{
			if (CoreUtil.getLocale() == 1)
			{
				characterName = "indian_man_ar_bubble.png";
			}
			else
			{
				characterName = "indian_man_en_bubble.png";
			}
			characterType = ConsumerConstants.CharacterType.indianMan;

		}
		else if (v.getId() == indianWomen.getId())
		{
			if (CoreUtil.getLocale() == 1)
			{
				characterName = "indian_woman_ar_bubble.png";
			}
			else
			{
				characterName = "indian_woman_en_bubble.png";
			}
			characterType = ConsumerConstants.CharacterType.indianWomen;

		}

	}

	private void showTermsAndConditionsDialog()
	{
		// Drops any earlier instance before building a new one, so disclaimerDialoge refers to the
		// dialog just shown and the isShowing check in onClick tests that dialog.
		if (disclaimerDialoge != null)
		{
			disclaimerDialoge.cancel();
			disclaimerDialoge.dismiss();
			disclaimerDialoge = null;
		}
		disclaimerDialoge = UIUtil.creatAlertDialog(this, getString(R.string.terms_title), getString(R.string.terms),
				false, this, this, getString(R.string.accept_conditions),
				getString(R.string.reject_conditions), true);
		disclaimerDialoge.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves this screen open, so the user can pick again.
		if (requestCode == 123 && resultCode == RESULT_CANCELED)
		{
			finish();
		}

	}

	private void showQatarOnlyDialog()
	{
		// Same replacement as for the terms dialog, keeping qatarOnlyDialoge pointed at the
		// visible notice.
		if (qatarOnlyDialoge != null)
		{
			qatarOnlyDialoge.cancel();
			qatarOnlyDialoge.dismiss();
			qatarOnlyDialoge = null;
		}
		qatarOnlyDialoge = UIUtil.creatAlertDialog(this, getString(R.string.terms_title),
				getString(R.string.qatar_only), false, this, null, getString(R.string.accept_conditions), null,
				false);
		qatarOnlyDialoge.show();
	}

}
