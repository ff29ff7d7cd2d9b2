/*
 * Runs the main promotions screen. A ListView has a featured-promotions pager with arrows and dots
 * as its header, a rate-the-app snippet as its footer, and sits beside a reward code field. Data
 * comes from AppSession, either cached or requested through PromoClient, and reloadCategories and
 * refreshFeatured read the session again. Small helper classes in this package read its
 * package-private fields and call back into updateArrows and submitRewardCode. The views must
 * exist from onCreateView, and loadingController from onActivityCreated, before those helpers or
 * the refresh methods run.
 */
package com.dornebex.ui.promotions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dornebex.AppSession;
import com.dornebex.R;
import com.dornebex.DorneBexApp;
import com.dornebex.adapters.PromotionsPagerAdapter;
import com.dornebex.grid.PromoGridAdapter;
import com.dornebex.models.Promotion;
import com.dornebex.models.PromotionsModel;
import com.dornebex.net.PromoClient;
import com.dornebex.raffle.ShippingClaimHelper;
import com.dornebex.ui.WebViewActivity;
import com.dornebex.ui.promoscreens.PromotionDetailsActivity;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.Preferences;
import com.dornebex.utils.PromotionTracker;
import com.dornebex.utils.images.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the promotion categories as a list, with the featured promotions pager as the list header
 * and a rate-the-app snippet as the list footer.
 */
public class RafflesCategoryFragment extends SherlockFragment implements View.OnClickListener,PromotionTracker
{
    ListView rafflesList;
    PromoGridAdapter categoryAdapter;
    /**
     * Category data from AppSession. It stays null until the cache is read or reloadCategories
     * runs, and RafflesVisibilityTask treats null as empty.
     */
    List<Promotion> categories;
    /**
     * Created in onActivityCreated and shared by both adapters and by the scroll and page
     * listeners, which pause it during flings and drags.
     */
    ImageLoader loadingController;
    private DorneBexApp app;

    // rate-the-app footer views
    private ImageView rateImage;
    private TextView rateTitle;
    private TextView rateSubtitle;

    // no promotional data view
    TextView emptyView;

    // featured promotions view
    private ViewPager featuredPager;
    private PromotionsPagerAdapter featuredAdapter;
    ProgressBar progressBar;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private LinearLayout indicatorLayout;
    private EditText rewardCodeInput;
    private ImageView instaInfoIcon;
    private Button redeemButton;

    private View featuredHeader;
    /**
     * Starts as an empty list so updateArrows, addIndicators and onClick can read a size before
     * the first refresh replaces it.
     */
    private List<PromotionsModel> featuredPromotions = new ArrayList<PromotionsModel>();

    // keep track of current position in ViewPagerAdapter
    private int currentPosition = 0;

    final String tag = getClass().getSimpleName();

    /**
     * Shared by the delayed rating prompt and the delayed adapter attach; it posts to the looper
     * of the thread that constructs the fragment.
     */
    Handler handler = new Handler();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.raffles_category, container, false);

        rafflesList = (ListView) rootView.findViewById(R.id.listview);

        // inflate and add the featured promotions view as a HeaderView
        LayoutInflater headerInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so it can be passed to addHeaderView; the pager, arrows and
        // indicator row are looked up on this header, not on rootView.
        featuredHeader = headerInflater.inflate(R.layout.featured_raffles, null, false);

        // inflate and add the rate the app view as a FooterView
        LayoutInflater footerInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View rateView = footerInflater.inflate(R.layout.rate_app_snippet, null, false);

        // add header and footer views
        rafflesList.addHeaderView(featuredHeader);
        // Header and footer are added before any adapter is set, as ListView on older platforms
        // rejects addHeaderView after setAdapter; RaffleAdapterTask attaches the adapter later.
        rafflesList.addFooterView(rateView);

        // rate-the-app footer views
        rateImage = (ImageView) rateView.findViewById(R.id.rateImageView);
        rateTitle = (TextView) rateView.findViewById(R.id.rateTxtView_1);
        rateSubtitle = (TextView) rateView.findViewById(R.id.rateTxtView_2);

        app = (DorneBexApp) getActivity().getApplication();
        rateTitle.setTypeface(app.getTypeface());
        rateSubtitle.setTypeface(app.getTypeface());

        // no promotional data view
        emptyView = (TextView) rootView.findViewById(R.id.empty_textview);

        // addIndicators fills this layout with dots, and updateArrows finds them again by their
        // index ids.
        indicatorLayout = (LinearLayout) featuredHeader.findViewById(R.id.indicatorLayout);
        featuredPager = (ViewPager) featuredHeader.findViewById(R.id.viewpager);
        progressBar = (ProgressBar) featuredHeader.findViewById(R.id.progressbar);
        leftArrow = (ImageView) featuredHeader.findViewById(R.id.leftImageview);
        rightArrow = (ImageView) featuredHeader.findViewById(R.id.rightImageview);

        // The reward code field, redeem button and info icon come from rootView, unlike the pager
        // views in the header.
        rewardCodeInput = (EditText) rootView.findViewById(R.id.rewardCodeEdt);
        redeemButton = (Button) rootView.findViewById(R.id.redeemBtn);
        redeemButton.setOnClickListener(this);
        instaInfoIcon = (ImageView) rootView.findViewById(R.id.insta_info);
        instaInfoIcon.setOnClickListener(this);


        // The keyboard's Go, Send and Done actions submit through the same submitRewardCode path
        // as the redeem button.
        rewardCodeInput.setOnEditorActionListener(new RewardCodeEditorListener(this));

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Created before either adapter or listener that needs it; updateCategoryAdapter and
        // refreshFeatured pass this same instance on.
        loadingController = AppUtils.createImageLoader(getSherlockActivity());

        // if the categories need to be refreshed from the server
        if (AppSession.getInstance().needsCategoryRefresh()) {
            // fetch the category list
            PromoClient client = new PromoClient(getActivity());
            // categories stays null on this path until reloadCategories runs, so onResume's
            // visibility check shows the empty view meanwhile.
            client.fetchCategories(true);
        }
        else
        {
            // get cached categories
            categories = AppSession.getInstance().getCategories();

            // show/hide category views as needed
            updateListVisibility();

            // update category adapter
            updateCategoryAdapter();
        }

        // if the featured promotions need to be refreshed from the server
        if (AppSession.getInstance().isFeaturedEmpty()) {
            // The progress bar shown below stays visible until refreshFeatured posts
            // HideFeaturedProgressTask.
            PromoClient client = new PromoClient(getActivity());
            client.fetchLivePromotions("", false);

            // show progressbar while loading
            progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            // get cached featured promotions
            featuredPromotions = AppSession.getInstance().getFeaturedPromotions();

            // refresh featured promotions ViewPager
            refreshFeatured();
        }

        // add featured promotions view pager page changed listener
        featuredPager.setOnPageChangeListener(new FeaturedPageChangeListener(this));

        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);


        // open the store listing to rate the app
        rateImage.setOnClickListener(new RateAppClickListener(this));

        // detect listview scrolling
        rafflesList.setOnScrollListener(new RafflesScrollListener(this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // check if we need to rate the app
        handler.removeCallbacks(null);
        // Checks for the first-launch rating prompt 200 ms after the view exists, outside the
        // current lifecycle call.
        handler.postDelayed(new RatingPromptTask(this), 200L);
    }


    /**
     * Receives a pager index from the page listener or refreshFeatured. Example with 4 promotions:
     * index 0 hides left and shows right, 1 or 2 shows both, and 3 shows left and hides right.
     */
    final void updateArrows(int position)
    {
        // enable/disable promotions arrows depending
        // on whether they lie within the boundaries of
        // the internal pager adapter

        // position is within data range
        if (position > 0 && position < featuredPromotions.size() - 1) {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);

        }
        // position at beginning of data
        else if (position == 0) {
            leftArrow.setVisibility(View.GONE);

            // A single promotion at index 0 is both first and last, so both arrows are hidden.
            if (featuredPromotions.size() == 1) {
                // single raffle on display.
                // don't enable next
                rightArrow.setVisibility(View.GONE);
            }
            else {
                rightArrow.setVisibility(View.VISIBLE);
            }

        }
        // position at end of data
        else {
            rightArrow.setVisibility(View.GONE);
            leftArrow.setVisibility(View.VISIBLE);

        }

        // remember the current page
        setCurrentPosition(position);

        // truncate number or items to show to max 5
        int indicatorCount = featuredPromotions.size() > 5 ? 5 : featuredPromotions.size();

        // Dots repeat every five pages: with 7 promotions the count is 5, so index 6 selects dot 6
        // % 5 = 1. The guard avoids a modulo by zero when there are no promotions.
        int selectedIndex = indicatorCount > 0 ? position % indicatorCount : 0;
        for (int i = 0; i < indicatorCount; i++)
        {
            // get the indicator dot
            ImageView indicator = (ImageView) featuredHeader.findViewById(i);

            if (i == selectedIndex)
                indicator.setSelected(true);
            else
                indicator.setSelected(false);
        }
    }

    // refresh the list of featured promotions and notify listeners
    public void refreshFeatured()
    {
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise.
        getActivity().runOnUiThread(new HideFeaturedProgressTask(this));

        // reload featured promotions
        featuredPromotions = AppSession.getInstance().getFeaturedPromotions();

        // update ViewPager with featured promotions
        featuredAdapter = new PromotionsPagerAdapter(getChildFragmentManager(), featuredPromotions, loadingController,this);

        // A fresh adapter is built on each refresh, and the saved currentPosition is restored so
        // the pager returns to the page last shown.
        featuredPager.setAdapter(featuredAdapter);
        // addIndicators must run before updateArrows below, because updateArrows looks the dots up
        // by id.
        featuredPager.setCurrentItem(currentPosition);

        // refresh promotional category adapter
        if(categoryAdapter!=null)
            categoryAdapter.notifyDataSetChanged();

        // add carousel indicators
        addIndicators();

        // update page arrows
        updateArrows(currentPosition);
    }

    /**
     * Rebuilds the dot row from scratch, one ImageView per promotion up to five, each using its
     * index as view id.
     */
    private void addIndicators()
    {
        int maxSize = 5;
        // show up to 5 indicators because that's all we need
        int indicatorCount = featuredPromotions.size() > maxSize ? maxSize : featuredPromotions.size();
        // Clearing first stops dots from doubling up when refreshFeatured runs again.
        indicatorLayout.removeAllViews();

        for (int index = 0; index < indicatorCount; index++)
        {
            // add all indicators here
            ImageView indicator = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            int marginSize = getResources().getDimensionPixelSize(R.dimen.circle_indicator_margin);
            params.setMargins(marginSize, 0, marginSize, 0);

            indicator.setLayoutParams(params);
            indicator.setAdjustViewBounds(true);
            indicator.setContentDescription(getString(R.string.app_name));
            // This index id is what updateArrows passes to findViewById when it selects a dot.
            indicator.setId(index);
            indicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_indicator_selector));

            indicatorLayout.addView(indicator);
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume; after onActivityCreated has built the adapter,
        // updateCategoryAdapter only notifies it here.
        updateListVisibility();
        updateCategoryAdapter();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // resume paused image work and trim the cache while the fragment is paused
        loadingController.setPauseWork(false);
        loadingController.pauseLoading();
    }

    /**
     * Reads categories from AppSession again and updates the views. If there is no adapter yet and
     * the list is now visible, one is built; otherwise any existing adapter is notified.
     */
    public void reloadCategories()
    {
        // refresh the category list from the cached session data
        categories = AppSession.getInstance().getCategories();

        updateListVisibility();
        updateCategoryAdapter();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Loading is paused before its resources are released.
        loadingController.pauseLoading();
        loadingController.releaseResources();
    }

    public int getCurrentPosition()
    {
        return currentPosition;
    }

    public void setCurrentPosition(int position)
    {
        this.currentPosition = position;
    }

    /**
     * Toggle the visibility of category views depending on whether there is category data to display or not
     */
    private void updateListVisibility()
    {
        // perform view updates in UI thread
        getSherlockActivity().runOnUiThread(new RafflesVisibilityTask(this));
    }

    /**
     * Set / update the adapter on the ListView.
     */
    private void updateCategoryAdapter()
    {
        // make sure we are only setting this if
        // the list is visible
        if(rafflesList.getVisibility() == View.VISIBLE && categoryAdapter == null)
        {
            // update category list adapter
            categoryAdapter = new PromoGridAdapter(getActivity(), categories, loadingController);
            // The VISIBLE test guarding this branch relies on RafflesVisibilityTask having already
            // run, which runOnUiThread does at once on the UI thread.
            categoryAdapter.setColumnCount(2);
            categoryAdapter.setTypeface(app.getTypeface());
            categoryAdapter.setOnItemClickListener(new RaffleCategoryClickListener(this));

            // The field is set now but attached later, so a second call before the attach takes
            // the notify branch and never builds a second adapter.
            scheduleCategoryAdapterSet();
        }
        else
        {
            // An existing adapter is only notified; a hidden list with no adapter gets neither an
            // adapter nor a notification.
            if (categoryAdapter != null)
                categoryAdapter.notifyDataSetChanged();
        }
    }

    private void scheduleCategoryAdapterSet()
    {
        handler.removeCallbacks(null);
        // RaffleAdapterTask reads categoryAdapter when it runs 150 ms later and attaches whatever
        // the field holds then.
        handler.postDelayed(new RaffleAdapterTask(this), 150L);
    }

    /**
     * Called from both the redeem button and the editor action listener.
     */
    final void submitRewardCode()
    {
        // retrieve whatever the user typed in
        String rewardCode = rewardCodeInput.getText().toString();
        // Trimming stops spaces around the code from failing the comparisons below.
        rewardCode = rewardCode.trim();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before any branch runs, including the invalid-code message.
        imm.hideSoftInputFromWindow(rewardCodeInput.getWindowToken(), 0);

        // The fixed code is checked first, so it never reaches phone validation or the server.
        if ("11105550".equals(rewardCode))
        {
            // this code toggles between test and live mode
            Preferences.getInstance(getActivity()).setTestMode(!Preferences.isTestModeOn(getActivity()));

            // The mode is read again after the toggle, so the message describes the new mode;
            // LiveModeDialogCallback then finishes the activity.
            String message = Preferences.isTestModeOn(getActivity()) ? getString(R.string.test_mode_popup_msg) : getString(R.string.live_mode_popup_msg);

            // inform the user of the mode change and action to take
            // when the dialog completes
            AppUtils.showMessageWithListener(getActivity(), message, new LiveModeDialogCallback(this));
        }
        else if (ShippingClaimHelper.isValidPhone(rewardCode))
        {
            // clear retained entries
            rewardCodeInput.setText("");

            // send reward code to server for processing
            PromoClient client = new PromoClient(getActivity());
            // Only input that ShippingClaimHelper.isValidPhone accepts is sent, and the field was
            // cleared before the request.
            client.redeemRewardCode(rewardCode);
        }
        else
        {
            // prompt user
            AppUtils.showMessage(getActivity(), getString(R.string.reward_code_invalid_msg));
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId()){
            case R.id.leftImageview:
                // Left steps back one page with smooth scrolling, and does nothing on the first
                // page.
                if (getCurrentPosition() > 0)
                    featuredPager.setCurrentItem(getCurrentPosition() - 1, true);
                break;

            case R.id.rightImageview:
                // Right stops at the last index; with no promotions, size() - 1 is -1, so nothing
                // moves.
                if (getCurrentPosition() < featuredPromotions.size() - 1)
                    featuredPager.setCurrentItem(getCurrentPosition() + 1);
                break;

            case R.id.redeemBtn:
                submitRewardCode();
                break;
            case R.id.insta_info:
                Intent intent = new Intent(getActivity(),WebViewActivity.class);
                intent.putExtra("url_type",0);
                startActivity(intent);
                break;

        }
    }

    /**
     * PromotionTracker callback: it opens the details screen for the page the pager last reported,
     * with a featured flag, whatever view is passed in.
     */
    @Override
    public void onView(View view) {
        Intent intent = new Intent(getSherlockActivity(),PromotionDetailsActivity.class);
        intent.putExtra("promotions_position",currentPosition);
        intent.putExtra("isFeatured",true);
        startActivity(intent);
    }
}
