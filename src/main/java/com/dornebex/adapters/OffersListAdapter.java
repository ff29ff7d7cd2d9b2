/*
 * Binds ranked offers into rows of one layout, each showing a title, a description, a thumbnail
 * loaded through the given ImageLoader, and a badge. With showCodes on, the description prefers
 * the offer's code description, and a payout view shows how many codes the offer earns. A status
 * text is shown only when showStatus is true, and the constructor sets it false. The badge is the
 * hot-offer image for hot offers; otherwise it is a ribbon once the completed count reaches a
 * limit read from Preferences under the offer id.
 */
package com.dornebex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.R;
import com.dornebex.models.RankedItem;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.Preferences;
import com.dornebex.utils.images.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class OffersListAdapter extends BaseAdapter  {
	
	private Context context;
	private List<RankedItem> offers;
	private LayoutInflater inflater;
	private boolean selectionEnabled = false;
	private ImageLoader imageLoader;
	
	private boolean compactMode = false;
	private boolean showCodes = false;
	private boolean showStatus;

	public OffersListAdapter(Context context, List<RankedItem> offers,
			ImageLoader imageLoader, boolean showCodes, boolean compactMode) {
		this.context = context;
		this.offers = offers;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = imageLoader;
		this.showCodes = showCodes;
		this.showStatus = false;
		this.setCompactMode(compactMode);
	}
	
	@Override
	public int getCount() {
		// A null offers list counts as empty, so the list shows no rows.
		return (offers != null) ? offers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.offers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		final OfferViewHolder viewHolder;
		if (convertView == null) {
			result = this.inflater.inflate(R.layout.hasoffer_snippet, null);
			viewHolder = new OfferViewHolder();
			viewHolder.itemLayout = (RelativeLayout) result.findViewById(R.id.item);
			viewHolder.titleView = (TextView) result.findViewById(R.id.titleTxtView);
			viewHolder.descriptionView = (TextView) result.findViewById(R.id.descriptionTxtView);
			viewHolder.payoutView = (TextView) result.findViewById(R.id.payoutTxtView);
			viewHolder.image = (ImageView) result.findViewById(R.id.image);
			viewHolder.hotOffersImage = (ImageView) result.findViewById(R.id.hotOffersImageView);
			viewHolder.statusView = (TextView) result.findViewById(R.id.statusTxtView);
			result.setTag(viewHolder);
		} else {
			result = convertView;
			viewHolder = (OfferViewHolder) result.getTag();
		}
		viewHolder.titleView.setText(this.offers.get(position).getTitle());
		if (showCodes) {
			String description = "";
			// A code description that is empty after trimming falls back to the plain description.
			if (offers.get(position).getCodeDescription().trim().compareTo("") == 0)
				description = offers.get(position).getDescription();
			else
				description = offers.get(position).getCodeDescription();
			viewHolder.descriptionView.setText(description);
			// 0.30 is used whenever the offer's payout is null or blank.
			double payout = 0.30;
			if (!AppUtils.isNullOrBlank(offers.get(position).getPayout()))
				payout = Double.parseDouble(offers.get(position).getPayout());
			// One code for every started ten cents of payout
			int codeCount = (int) Math.ceil(Math.round(Double.parseDouble(new DecimalFormat("#.##").format(payout)) * 100.0) / 10.0);
			viewHolder.payoutView.setVisibility(View.VISIBLE);
			// A count of 1 reads "1 Code ", and any larger count takes the plural.
			viewHolder.payoutView.setText(codeCount + ((codeCount > 1) ? " Codes " : " Code "));
		} else {
			viewHolder.descriptionView.setText(this.offers.get(position).getDescription());
			viewHolder.payoutView.setVisibility(View.GONE);
		}
		if (showStatus) {
			String status = this.offers.get(position).getStatus();
			// "active" in any letter case gets green text; every other status gets red.
			if ("active".compareToIgnoreCase(status) == 0)
				viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.raffle_green_3));
			else
				viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.raffle_red_6));
			
			viewHolder.statusView.setVisibility(View.VISIBLE);
			viewHolder.statusView.setText(status);
		} else {
			viewHolder.statusView.setVisibility(View.GONE);
		}
		String imageUrl = this.offers.get(position).getImageUrl();
		// A null or blank URL shows the placeholder at once. Otherwise the loader gets the URL,
		// the target view, the same placeholder and the thumbnail size from dimension resources.
		if (!AppUtils.isNullOrBlank(imageUrl)) {
			this.imageLoader.loadImage(imageUrl, viewHolder.image, R.drawable.icon_no_image, context.getResources().getDimension(R.dimen.has_offer_thumbnail_width), context.getResources().getDimension(R.dimen.has_offer_thumbnail_height));
		} else 
			viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_no_image));
		String miniOfferKey = this.offers.get(position).getOfferId();
		// The value stored under the offer id must parse as an integer, or parseInt throws
		// NumberFormatException. A value of 0 means no ribbon.
		int mcl = Integer.parseInt((Preferences.getInstance(context)).getString(context, miniOfferKey));
		// Hot offers always show the hot badge, whatever the limit. For a non-hot offer with a
		// limit of 3, a completed count of 2 hides the badge and 3 shows the ribbon.
		if (this.offers.get(position).isHot()) {
			viewHolder.hotOffersImage.setImageDrawable(context.getResources().getDrawable(R.drawable.hot_offer));
			viewHolder.hotOffersImage.setVisibility(View.VISIBLE);
		} else
		if ((mcl == 0) || (this.offers.get(position).getCompletedCount() < mcl)) {
			viewHolder.hotOffersImage.setVisibility(View.GONE);
		} else {
			viewHolder.hotOffersImage.setImageDrawable(context.getResources().getDrawable(R.drawable.full_blue_ribbon));
			viewHolder.hotOffersImage.setVisibility(View.VISIBLE);
		}
		// Only the title is marked selected here.
		viewHolder.titleView.setSelected(true);
		((ViewGroup)result).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		return result;
	}

	public void setCompactMode(boolean compactMode) {
		this.compactMode = compactMode;
	}

	public boolean isSelectionEnabled() {
		return selectionEnabled;
	}

	public void setSelectionEnabled(boolean selectionEnabled) {
		this.selectionEnabled = selectionEnabled;
	}
	
}
