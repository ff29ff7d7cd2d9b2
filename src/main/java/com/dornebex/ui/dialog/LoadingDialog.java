/*
 * Shows a progress dialog that cannot be cancelled, over a dimmed background. The message from the
 * second constructor replaces the layout's text only when it is neither null nor blank. Otherwise
 * the layout's default text stays.
 */
package com.dornebex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.dornebex.R;
import com.dornebex.utils.AppUtils;

public class LoadingDialog extends Dialog {

	private TextView loadingTextView = null;
	private String message = null;

	public LoadingDialog(Context context) {
		super(context, R.style.loadinDialog);
	}

	public LoadingDialog(Context context, String message) {
		super(context, R.style.loadinDialog);
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_progress_dialog);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// On the 0 to 1 scale, 0.9 darkens the background heavily. The dim only applies because
		// FLAG_DIM_BEHIND is added below.
		lp.dimAmount = 0.9f;
		getWindow().setAttributes(lp);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		loadingTextView = (TextView) findViewById(R.id.loadingTextView);
		if (!AppUtils.isNullOrBlank(message)) {
			loadingTextView.setText(message);
		}
		setCancelable(false);
	}
}
