/*
 * setup must be called before the page is shown. It stores the promotion in the arguments and
 * keeps the loader and the tracker in plain fields, which are not saved. onCreateView reads the
 * promotion back from the arguments. When the fields are empty, it takes the loader and the
 * tracker from the parent fragment. It then shows the title in the app typeface and the image or a
 * placeholder. A tap anywhere on the page goes to the tracker.
 */
package com.dornebex.ui.promotions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dornebex.DorneBexApp;
import com.dornebex.R;
import com.dornebex.models.PromotionsModel;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.PromotionTracker;
import com.dornebex.utils.images.ImageLoader;

/**
 * One page of the featured promotions carousel: the promotion's image and title. A tap goes to the
 * tracker.
 */
public class PromotionFragment extends SherlockFragment implements View.OnClickListener
{
    private ImageLoader imageLoader;
    private PromotionTracker tracker;

    public void setup(PromotionsModel promotion, ImageLoader imageLoader, PromotionTracker tracker)
    {
        // the promotion goes into the arguments, which a page restored from saved state gets back
        Bundle args = new Bundle();
        args.putParcelable("promotion_model", promotion);
        setArguments(args);
        this.imageLoader = imageLoader;
        this.tracker = tracker;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.promotion_page, container, false);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageview);
        TextView titleView = (TextView) rootView.findViewById(R.id.titleTextView);
        rootView.setOnClickListener(this);

        // a page the pager restores from saved state was not set up: the featured list holding it
        // tracks it and lends it its loader
        if (tracker == null)
        {
            // Both casts require the parent to be a RafflesCategoryFragment; any other parent
            // throws ClassCastException.
            tracker = (RafflesCategoryFragment) getParentFragment();
            imageLoader = ((RafflesCategoryFragment) getParentFragment()).loadingController;
        }
        PromotionsModel promotion = getArguments().getParcelable("promotion_model");
        titleView.setText(promotion.getTitle());
        titleView.setTypeface(((DorneBexApp) getActivity().getApplication()).getTypeface());

        // A null or blank image url shows the placeholder without calling the loader at all. The
        // promo width dimension is passed for both size arguments.
        if (!AppUtils.isNullOrBlank(promotion.getImageUrl()))
            imageLoader.loadImage(promotion.getImageUrl(), imageView, R.drawable.placeholder_big,
                    getResources().getDimension(R.dimen.promo_full_img_width), getResources().getDimension(R.dimen.promo_full_img_width));
        else
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_big));
        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        // The tracker receives the clicked view, not the promotion.
        tracker.onView(v);
    }
}
