/*
 * Shows a first-launch popup whose title and image action depend on hasWallet. onCreate wires the
 * image to JwImageClickListener, the cross to CrossClickListener and dismissal to
 * FirstLaunchDismissListener. All three listeners read the package-visible context and hasWallet
 * fields.
 */
package com.dornebex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornebex.R;

public class FirstLaunchDialog extends Dialog {

	private TextView titleView, descriptionView;
	private ImageView jwImageView, crossImageView;

	Context context;
	boolean hasWallet;

	public FirstLaunchDialog(Context context, int theme, boolean hasWallet) {
		super(context, theme);
		this.context = context;
		this.hasWallet = hasWallet;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_launch_jw_popup);
		titleView = (TextView) findViewById(R.id.titleTextView);
		descriptionView = (TextView) findViewById(R.id.descriptionTextView);
		// Without a wallet the title switches to another string resource; with one, the layout's
		// own title stays.
		if (!hasWallet) {
			titleView.setText(R.string.no_junowallet_msg);
		}
		jwImageView = (ImageView) findViewById(R.id.jwImageView);
		crossImageView = (ImageView) findViewById(R.id.crossImgView);
		jwImageView.setOnClickListener(new JwImageClickListener(this));
		crossImageView.setOnClickListener(new CrossClickListener(this));
		setOnDismissListener(new FirstLaunchDismissListener(this));
	}
}
