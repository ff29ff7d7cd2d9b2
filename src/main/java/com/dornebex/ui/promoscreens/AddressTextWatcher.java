/*
 * Watches an address-related text field and, on every change, shows or hides the activity's extra
 * address layout and swaps the address hint, depending on whether ShippingClaimHelper.isUsCountry
 * accepts the current text.
 */
package com.dornebex.ui.promoscreens;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.dornebex.R;
import com.dornebex.raffle.ShippingClaimHelper;

class AddressTextWatcher implements TextWatcher
{

    final PromotionsShippingDetailsActivity activity;
    AddressTextWatcher(PromotionsShippingDetailsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // The check runs on the whole current text after each edit, so the layout and hint can
        // flip back and forth while the user types.
        if (ShippingClaimHelper.isUsCountry(s.toString()))
        {
            activity.extraAddressLayout.setVisibility(View.VISIBLE);
            activity.addressEdit.setHint(R.string.hint_address_us);
        }
        else
        {
            activity.addressEdit.setHint(R.string.hint_address);
            activity.extraAddressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // Do nothing
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Do nothing
    }
}
