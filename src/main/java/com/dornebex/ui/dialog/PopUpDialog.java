/*
 * Shows a message dialog with no title that cannot be cancelled. It has a positive button and,
 * depending on the constructor, a negative one. Constructors only store strings and visibility
 * flags. onCreate finds the views and hides unused buttons, then bindTexts copies the stored
 * strings onto them. Every constructor clears showNeutral, so the neutral button stays hidden.
 * onClick handles all buttons by dismissing and then reporting the button to the callback, if one
 * was given.
 */
package com.dornebex.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dornebex.R;

@SuppressLint("SetJavaScriptEnabled")
public class PopUpDialog extends Dialog implements View.OnClickListener {
	private Context context = null;
	private PopUpCallback callback = null;
	private TextView messageView = null;
	private Button positiveButton = null;
	private Button negativeButton = null;
	private Button neutralButton = null;

	private String dialogText = null;
	private String positiveText = null;
	private String negativeText = null;
	private String neutralText = null;

	/**
	 * Both default to shown; each constructor clears the flags for buttons its arguments do not
	 * supply.
	 */
	private boolean showNegative = true;
	private boolean showNeutral = true;

	/**
	 * Resolves all three string resources right away, so an invalid id throws here rather than in
	 * onCreate.
	 */
	public PopUpDialog(Context context, PopUpCallback callback, int textResId, int positiveResId, int negativeResId) {
		super(context);
		this.context = context;
		this.callback = callback;
		Resources r = this.context.getResources();
		this.dialogText = r.getString(textResId);
		this.positiveText = r.getString(positiveResId);
		this.negativeText = r.getString(negativeResId);
		showNeutral = false;
	}

	/**
	 * Single-button form: negativeText stays null and the negative button is hidden.
	 */
	public PopUpDialog(Context context, PopUpCallback callback, String message, int positiveResId) {
		super(context);
		this.context = context;
		this.callback = callback;
		Resources r = this.context.getResources();
		this.dialogText = message;
		this.positiveText = r.getString(positiveResId);
		this.showNegative = false;
		this.showNeutral = false;
	}

	public PopUpDialog(Context context, PopUpCallback callback, String message, String positiveText) {
		super(context);
		this.context = context;
		this.callback = callback;
		this.dialogText = message;
		this.positiveText = positiveText;
		this.showNegative = false;
		this.showNeutral = false;
	}

	public PopUpDialog(Context context, PopUpCallback callback, String message, String positiveText, String negativeText) {
		super(context);
		this.context = context;
		this.callback = callback;
		this.dialogText = message;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
		showNeutral = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is set, which is why this comes
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_up);
		messageView = (TextView) findViewById(R.id.pop_up_dlg_text);
		neutralButton = (Button) findViewById(R.id.pop_up_neutral_btn);
		neutralButton.setOnClickListener(this);
		positiveButton = (Button) findViewById(R.id.pop_up_positive_btn);
		positiveButton.setOnClickListener(this);
		negativeButton = (Button) findViewById(R.id.pop_up_negative_btn);
		negativeButton.setOnClickListener(this);

		if (showNegative) {
			negativeButton.setVisibility(View.VISIBLE);
		} else {
			negativeButton.setVisibility(View.GONE);
		}
		
		if (showNeutral) {
			neutralButton.setVisibility(View.VISIBLE);
		} else {
			neutralButton.setVisibility(View.GONE);
		}		
		
		// The back key cannot close the dialog, so the user leaves through a button.
		setCancelable(false);
		bindTexts();
	}

	/**
	 * Hidden buttons still get their text set, possibly null, which a TextView shows as empty.
	 */
	private void bindTexts() {
		messageView.setText(dialogText);
		positiveButton.setText(positiveText);
		negativeButton.setText(negativeText);
		neutralButton.setText(neutralText);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pop_up_neutral_btn:
				dismiss();
				if (callback != null)
					callback.onNeutral();
				break;
			case R.id.pop_up_positive_btn:
				dismiss();
				if (callback != null)
					callback.onPositive();
				break;
			case R.id.pop_up_negative_btn:
				dismiss();
				if (callback != null)
					callback.onNegative();
				break;
		}
	}
}
