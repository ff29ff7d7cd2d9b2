/*
 * Handles the shipping form's submit button: it submits the details when name, address and country
 * are filled, and otherwise shows the missing-data message.
 */
package com.dornebex.ui.promoscreens;

import android.view.View;

import com.dornebex.R;
import com.dornebex.utils.AppUtils;

class ShippingDetailsClickListener implements View.OnClickListener {

	final PromotionsShippingDetailsActivity activity;
	ShippingDetailsClickListener(PromotionsShippingDetailsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if(this.activity.hasRequiredFields()) {
			this.activity.submitShippingDetails();
		} else {
			AppUtils.showMessage(this.activity, this.activity.getString(R.string.missinf_data_msg));
		}
		
	}

}
