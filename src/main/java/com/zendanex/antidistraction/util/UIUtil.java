/*
 * Every public dialog factory funnels into creatDialog, which inflates uiutil_dialog, sets the
 * title, message and cancelability, and wires both buttons through setButton. The alert and prompt
 * variants then hide or configure dlgText. The overloads fill in defaults step by step: the short
 * alert passes null texts and no fill, and the short prompts pass -1 and null. Dialogs are
 * returned without being shown, so the caller calls show. The remaining methods wrap CoreUtil and
 * Toast, and one clips a bitmap.
 */
package com.zendanex.antidistraction.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Vibrator;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanex.antidistraction.R;
import com.zendanex.core.antidistraction.util.CoreUtil;

import java.util.Date;

/**
 * Dialogs, toasts and small helpers of the screens. Every dialog holds dlgLabel (the message),
 * dlgText (the prompt's input, gone in alerts), dlgError, dlgAccept and dlgCancel; a button whose
 * listener is null is gone. A button calls its listener first; an alert then dismisses itself,
 * while a prompt's accept listener validates and dismisses the prompt itself.
 */
public class UIUtil {

	public static Dialog creatAlertDialog(Context context, String title, String message, boolean cancelable,
			View.OnClickListener acceptListener, View.OnClickListener cancelListener) {
		// Delegates with null texts and fillScreen false, so the dialog keeps OK, Cancel and its
		// default size.
		return creatAlertDialog(context, title, message, cancelable, acceptListener, cancelListener, null, null, false);
	}

	/**
	 * Null button texts keep OK and Cancel. fillScreen gives a long text (the terms) the whole
	 * screen.
	 */
	public static Dialog creatAlertDialog(Context context, String title, String message, boolean cancelable,
			View.OnClickListener acceptListener, View.OnClickListener cancelListener, String acceptText,
			String cancelText, boolean fillScreen) {
		// With dismissOnAccept true, an alert closes after its accept listener returns.
		Dialog dialog = creatDialog(context, title, message, cancelable, acceptListener, cancelListener, acceptText,
				cancelText, true);
		// Hidden here because alerts share the prompt's layout.
		dialog.findViewById(R.id.dlgText).setVisibility(View.GONE);
		if (fillScreen) {
			// Set on the window after the content view is in place; without it the dialog keeps
			// the window's default size.
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
		}
		return dialog;
	}

	public static Dialog creatPromptDialog(Context context, String title, String message, boolean cancelable,
			View.OnClickListener acceptListener, View.OnClickListener cancelListener, int inputType) {
		// A lines value of -1 keeps the layout's line count.
		return creatPromptDialog(context, title, message, cancelable, acceptListener, cancelListener, inputType, -1);
	}

	public static Dialog creatPromptDialog(Context context, String title, String message, boolean cancelable,
			View.OnClickListener acceptListener, View.OnClickListener cancelListener, int inputType, int lines) {
		// Also passes -1 for maxLength and null for the button texts and the hint.
		return creatPromptDialog(context, title, message, cancelable, acceptListener, cancelListener, inputType, lines,
				-1, null, null, null);
	}

	/**
	 * -1 leaves the input type, the number of lines and the length of the input unchanged; null
	 * button texts keep OK and Cancel.
	 */
	public static Dialog creatPromptDialog(Context context, String title, String message, boolean cancelable,
			View.OnClickListener acceptListener, View.OnClickListener cancelListener, int inputType, int lines,
			int maxLength, String acceptText, String cancelText, String hint) {
		// With dismissOnAccept false, the accept listener must dismiss the prompt itself, for
		// instance after validating the input; cancel still dismisses.
		Dialog dialog = creatDialog(context, title, message, cancelable, acceptListener, cancelListener, acceptText,
				cancelText, false);
		EditText text = (EditText) dialog.findViewById(R.id.dlgText);
		// For example, InputType.TYPE_CLASS_NUMBER limits the keyboard to digits, while -1 keeps
		// what the layout declares.
		if (inputType != -1) {
			text.setInputType(inputType);
		}
		if (lines != -1) {
			text.setLines(lines);
		}
		if (maxLength != -1) {
			// setFilters replaces any filters already on the field, so maxLength 4 leaves only the
			// 4-character limit.
			text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}
		// A null hint clears any hint from the layout.
		text.setHint(hint);
		return dialog;
	}

	private static Dialog creatDialog(Context context, String title, String message, boolean cancelable,
			View.OnClickListener acceptListener, View.OnClickListener cancelListener, String acceptText,
			String cancelText, boolean dismissOnAccept) {
		Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.uiutil_dialog);
		dialog.setTitle(title);
		// Controls whether the back key closes the dialog; the buttons do not depend on it.
		dialog.setCancelable(cancelable);
		((TextView) dialog.findViewById(R.id.dlgLabel)).setText(message);
		setButton(dialog, R.id.dlgAccept, acceptListener, acceptText, android.R.string.ok, dismissOnAccept);
		// Cancel always dismisses after its listener; accept dismisses only when dismissOnAccept
		// asks for it.
		setButton(dialog, R.id.dlgCancel, cancelListener, cancelText, android.R.string.cancel, true);
		return dialog;
	}

	private static void setButton(final Dialog dialog, int id, final View.OnClickListener listener, String text,
			int defaultText, final boolean dismiss) {
		Button button = (Button) dialog.findViewById(id);
		// A null listener hides the button, so a null cancelListener gives a one-button dialog.
		if (listener == null) {
			button.setVisibility(View.GONE);
			return;
		}
		// A null text falls back to the given framework string resource.
		if (text != null) {
			button.setText(text);
		} else {
			button.setText(defaultText);
		}
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The caller's listener runs first, so it can still read the dialog's views before
				// the dismiss.
				listener.onClick(v);
				if (dismiss) {
					dialog.dismiss();
				}
			}
		});
	}

	public static boolean hasValue(String s) {
		return CoreUtil.hasValue(s);
	}

	public static boolean isEmpty(String s) {
		return CoreUtil.isEmpty(s);
	}

	public static Date now() {
		return CoreUtil.now();
	}

	public static double getSpeedKiloPerHour(double metersPerSecond) {
		return CoreUtil.getSpeedKiloPerHour(metersPerSecond);
	}

	public static void showShortTimeToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showShortTimeErrorToast(Context context, String message) {
		// Shown exactly like a plain short toast.
		showShortTimeToast(context, message);
	}

	/**
	 * The toast shows first, then a 300 ms vibration, which needs the VIBRATE permission.
	 */
	public static void showErrorMessageAndVibrate(Context context, String message) {
		showShortTimeErrorToast(context, message);
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
	}

	/** A copy of the bitmap with its corners rounded to the given radius in pixels */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		// ARGB_8888 gives the output an alpha channel, so the clipped corners are transparent; the
		// input bitmap is left unchanged.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// Draws the rounded mask first; with pixels set to 10, each corner is an arc with a
		// 10-pixel radius.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN keeps the source only where the mask was drawn, so the bitmap shows inside the
		// rounded rectangle and nowhere else.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The same rect serves as source and destination, so the bitmap is drawn unscaled.
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
