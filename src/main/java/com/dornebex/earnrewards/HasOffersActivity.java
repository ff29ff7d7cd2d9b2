/*
 * Shows a paged list of offers fetched through HasOffersClient, with this activity as the callback
 * for both list and tracking-link results. onCreate requests page 1, menu sort items refetch page
 * 1, the scroll listener requests the next page, and the click listener asks for a tracking link
 * that is then opened in WebViewActivity. Every result goes through dispatchResult, which replaces
 * the list for page 1 and appends for later pages. The paging fields, sort fields, offers and
 * adapter are shared with the two listener classes in this package. The highest-ranked offer's
 * score is saved to Preferences on append and on destroy.
 */
package com.dornebex.earnrewards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dornebex.R;
import com.dornebex.DorneBexApp;
import com.dornebex.adapters.OffersListAdapter;
import com.dornebex.models.AffiliateTracker;
import com.dornebex.models.RankedItem;
import com.dornebex.net.HasOffersClient;
import com.dornebex.net.HasOffersEndpoint;
import com.dornebex.net.ResponseStatus;
import com.dornebex.net.callback.ModelListCallback;
import com.dornebex.ui.DashboardActivity;
import com.dornebex.ui.WebViewActivity;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.Preferences;
import com.dornebex.utils.TypefaceSpan;
import com.dornebex.utils.image.ImageLoader;

import java.util.Collections;
import java.util.List;

public class HasOffersActivity extends SherlockFragmentActivity implements ModelListCallback {

    private ListView listView;
    /**
     * Reset to null when page 1 arrives so updateAdapter builds a fresh one. The scroll listener
     * reads its selection flag as a marker that a page request is in flight.
     */
    OffersListAdapter adapter = null;
    ImageLoader imageLoader;
    private TextView emptyView;
    /**
     * Backing list for the adapter. Later pages are appended to it in place, so the adapter shows
     * them after notifyDataSetChanged.
     */
    List<RankedItem> offers;
    private AffiliateTracker trackingLink;
    /**
     * Set on the first successful list result. Until then onResume leaves the views untouched.
     */
    private boolean loaded = false;
    DorneBexApp app;
    /**
     * sortKey and sortOrder are sent with every filtered fetch, next-page requests included, so
     * later pages follow the sort chosen in the menu.
     */
    String sortKey = "sort[Offer.modified]";
    String sortOrder = "desc";
    private View footerView;
    ProgressBar footerProgress;
    /**
     * Both come from the last non-empty list result. While currentPage is below totalPages, the
     * footer is shown and the scroll listener may fetch more.
     */
    int totalPages = 1;
    int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotions_list);
        listView = (ListView) findViewById(R.id.listview);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.footer_flat_bottom, null, false);
        footerProgress = (ProgressBar) footerView
                .findViewById(R.id.footerProgressBar);
        emptyView = (TextView) findViewById(R.id.empty_textview);
        app = (DorneBexApp) getApplication();
        configureActionBar();
        setStyledTitle(getString(R.string.featured_offers));
        // imageLoader loads list images. It is paused while scrolling and released in onDestroy.
        imageLoader = AppUtils.createImageLoader(this);

        // fetch offers
        String endDate = app.getEndDate();
	boolean freshLoad = true;
        HasOffersClient serviceClient = new HasOffersClient(this, this);
        // Initial request for page 1, since currentPage starts at 1. The result comes back through
        // onListLoaded.
        serviceClient.fetchOffers(endDate, freshLoad, currentPage, true);

        listView.setOnItemClickListener(new HasOffersItemClickListener(this));
        listView.setOnScrollListener(new HasOffersScrollListener(this));
    }

    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(R.drawable.app_logo);
        actionBar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.featured_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                Intent intent = new Intent(this, DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            }
            case R.id.recent: {
                item.setChecked(true);
                // Each sort item refetches page 1 only when the sort actually changes, so picking
                // the current sort again sends nothing.
                if (sortKey.compareTo("sort[Offer.modified]") != 0) {
                    sortKey = "sort[Offer.modified]";
                    sortOrder = "desc";
                    boolean freshLoad = true;
                    HasOffersClient serviceClient = new HasOffersClient(this, this);
                    serviceClient.fetchFilteredOffers(app.getEndDate(), freshLoad, false, sortKey, "", sortOrder, 1, true);
                }
                break;
            }
            case R.id.rewards:
                if (sortKey.compareTo("sort[Offer.default_payout]") != 0) {
                    sortKey = "sort[Offer.default_payout]";
                    sortOrder = "desc";
                    item.setChecked(true);
                    boolean freshLoad = true;
                    HasOffersClient serviceClient = new HasOffersClient(this, this);
                    serviceClient.fetchFilteredOffers(app.getEndDate(), freshLoad, false, sortKey, "", sortOrder, 1, true);
                }
                break;
            case R.id.alphabetical:
                if (sortKey.compareTo("sort[Offer.name]") != 0) {
                    item.setChecked(true);
                    sortKey = "sort[Offer.name]";
                    // The name sort runs ascending, while the recent and payout sorts run
                    // descending.
                    sortOrder = "asc";
                    boolean freshLoad = true;
                    HasOffersClient serviceClient = new HasOffersClient(this, this);
                    serviceClient.fetchFilteredOffers(app.getEndDate(), freshLoad, false, sortKey, "", sortOrder, 1, true);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void setStyledTitle(String title) {
        SpannableString s = new SpannableString(title);
        s.setSpan(new TypefaceSpan(app.getTypeface()), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageLoader.setPauseWork(false);
        imageLoader.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes only after a list has arrived, so a resume before the first result does not
        // flash the empty view.
        if (loaded) {
            updateListVisibility();
            updateAdapter();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageLoader.release();
        // A list loaded only as page 1 is saved only here, because the replace path in
        // dispatchResult does not call saveLastSeenOffer.
        saveLastSeenOffer();
    }

    /**
     * Shows the empty text when there are no offers. Otherwise it shows the list and adds the
     * footer once if more pages remain. Every caller runs this before updateAdapter, so the footer
     * is in place before setAdapter, which older ListView versions require.
     */
    private void updateListVisibility() {
        if (offers == null || offers.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (currentPage < totalPages) {
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);
                }
            }
        }
    }

    /**
     * Builds the adapter only when the list is visible and none exists yet, passing compact mode
     * when more pages remain. Otherwise it only notifies an existing adapter. With no offers and
     * no adapter it does nothing.
     */
    private void updateAdapter() {
        if (listView.getVisibility() == View.VISIBLE && adapter == null) {
            boolean addBottomSpace = currentPage < totalPages;
            adapter = new OffersListAdapter(this, offers, imageLoader, true, addBottomSpace);
            listView.setAdapter(adapter);
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a later page to the current list. If the list is still empty, the page is handled as a
     * first load instead.
     */
    private void appendOffers(List<RankedItem> items) {
        if (offers != null && offers.size() > 0) {
            offers.addAll(items);
            saveLastSeenOffer();
            if (listView.getAdapter() != null) {
                // The footer is taken off after each appended page.
                listView.removeFooterView(footerView);
            }
            if (adapter != null) {
                boolean addBottomSpace = currentPage < totalPages;
                adapter.setCompactMode(addBottomSpace);
                adapter.notifyDataSetChanged();
                // Clearing the flag set by the scroll listener when it requested this page lets it
                // request the following one.
                adapter.setSelectionEnabled(false);
            }
        } else {
            offers = items;
            updateListVisibility();
            updateAdapter();
        }
    }

    /**
     * Finds the highest offer by RankedItem's own ordering and stores its score under its label
     * when the stored value parses to 0 or is lower. For example, a stored "5" with a best score
     * of 8 writes "8", while a stored "9" is left as it is.
     */
    private void saveLastSeenOffer() {
        if (offers != null && offers.size() > 0) {
            RankedItem lastSeen = Collections.max(offers);
            String key = lastSeen.getLabel();
            int score = lastSeen.getScore();
            int oldScore = Integer.parseInt(Preferences.getInstance(this).getString(this, key));
            if (oldScore == 0 || score > oldScore) {
                Preferences.getInstance(this).putString(this, key, String.valueOf(score));
            }
        }
    }

    @Override
    public void onListLoaded(ResponseStatus status, String s, List<RankedItem> list,
                             int totalPages, int currentPage) {
        // List and tracking results share dispatchResult, tagged by endpoint. Tracking results
        // pass -1 page counts, which the tracking branch does not read.
        dispatchResult(status, s, list, null, totalPages, currentPage, HasOffersEndpoint.HASOFFERS_FIND);
    }

    @Override
    public void onModelLoaded(ResponseStatus status, String s, AffiliateTracker t) {
        dispatchResult(status, s, null, t, -1, -1, HasOffersEndpoint.HASOFFERS_TRACKING);
    }

    private void dispatchResult(ResponseStatus status, String s, List<RankedItem> list,
                                AffiliateTracker t, int totalPages, int currentPage, HasOffersEndpoint endpoint) {
        switch (status) {
            case RESPONSE_SUCCESS: {
                if (endpoint == HasOffersEndpoint.HASOFFERS_FIND) {
                    loaded = true;
                    if (list != null && list.size() > 0) {
                        // Page counts are kept only for non-empty results, so an empty page leaves
                        // the paging state as it was.
                        this.totalPages = totalPages;
                        this.currentPage = currentPage;
                    }
                    // This tests the currentPage parameter, not the field. Page 3 appends, while
                    // page 1 replaces the list and drops the adapter, so a new one is built for
                    // the new sort.
                    if (currentPage > 1) {
                        appendOffers(list);
                    } else {
                        offers = list;
                        adapter = null;
                        updateListVisibility();
                        updateAdapter();
                    }
                } else {
                    // A tracking result is stored and opened at once.
                    trackingLink = t;
                    openTrackingUrl();
                }
                break;
            }
            default: {
                // Any status other than success shows a message and leaves the list as it is.
                String message = getString(R.string.deafult_error_msg);
                AppUtils.showMessage(this, AppUtils.isNullOrBlank("")
                        ? message : "");
            }
        }
    }

    /**
     * Does nothing when the result carried no tracker. Otherwise it opens the tracking URL in
     * WebViewActivity with request code 1.
     */
    private void openTrackingUrl() {
        if (trackingLink != null) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url_type", 2);
            intent.putExtra("url_string",
                    trackingLink.getTrackingUrl());
            startActivityForResult(intent, 1);
        }
    }
}
