/*
 * Builds an OK/Cancel dialog with a single text field. The builder listens to both buttons itself;
 * subclasses get the typed text through onOkClicked and may override onCancelClicked, which does
 * nothing by default.
 */
package com.zendanex.antidistraction.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendanex.antidistraction.R;

public abstract class PromptDialog extends AlertDialog.Builder implements
		DialogInterface.OnClickListener {

	private final EditText input;

	/**
	 * -1 means the EditText keeps its default input type.
	 */
	public PromptDialog(Context context, int title, int message) {
		this(context, title, message, -1);

	}

	public PromptDialog(Context context, int title, int message, int inputType) {
		super(context);
		setTitle(title);
		setMessage(message);
		input = new EditText(context);
		setView(input);
		if (inputType != -1) {
			input.setInputType(inputType);
		}

		final AlertDialog alertDialog = create();
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				Button button = alertDialog
						.getButton(AlertDialog.BUTTON_POSITIVE);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});

			}
		});
		setPositiveButton(R.string.ok, this);
		setNegativeButton(R.string.cancel, this);
	}

	public abstract boolean onOkClicked(String input);

	public void onCancelClicked(DialogInterface dialog) {
	}

	/**
	 * The positive button passes the field's current text; any other button goes to
	 * onCancelClicked.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (onOkClicked(input.getText().toString())) {

			}
		} else {
			onCancelClicked(dialog);
		}
	}
}
