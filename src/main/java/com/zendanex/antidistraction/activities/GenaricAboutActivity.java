/*
 * Shows one of three information pages chosen by the infoType int extra: 0 for help (also the
 * default when the extra is missing), 1 for the company text and 3 for the app's about text. Each
 * case fills the heading and detail views from string resources and sets the title; any other
 * value leaves the layout's default texts and title.
 */
package com.zendanex.antidistraction.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.activities.base.BaseFragmentActivity;

/**
 * Marks the class for API 17, which setTextDirection in case 1 needs.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class GenaricAboutActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_genaric_about);
		super.onCreate(savedInstanceState);

		int type = getIntent().getIntExtra("infoType", 0);

		LinearLayout testLayout = (LinearLayout) findViewById(R.id.containerLayout);

		EditText detailText = (EditText) findViewById(R.id.detailText);

		TextView startText = (TextView) findViewById(R.id.startText);

		TextView linkText = new TextView(this);
		testLayout.addView(linkText);

		String str;
		switch (type) {

		case 3: // about anti-distraction
			str = getString(R.string.abouta_);
			startText.setText(str);

			// LinkMovementMethod together with Linkify.ALL makes URLs, e-mail addresses and phone
			// numbers in the details text tappable.
			detailText.setMovementMethod(LinkMovementMethod.getInstance());
			str = getString(R.string.abouta_details);

			detailText.setText(str);
			Linkify.addLinks(detailText, Linkify.ALL);

			setTitle(R.string.abouta);
			break;

		case 1: // about the company
			str = getString(R.string.aboutq_);
			startText.setText(str);

			str = getString(R.string.aboutq_details);

			detailText.setText(str);
			detailText.setTextDirection(View.TEXT_DIRECTION_LOCALE);

			setTitle(R.string.aboutq);
			break;

		case 0: // help
			str = getString(R.string.help_);
			startText.setText(str);

			str = getString(R.string.help_details);
			detailText.setText(str);

			setTitle(R.string.help);
			break;

		}
	}

	/**
	 * Returns true without adding any items, so the menu has no entries.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
