/*
 * Shows the promotions held in AppSession in a ListView, through a grid adapter when the app is
 * set to grid layout and a list adapter otherwise. PromotionsScrollListener drives paging by
 * passing the next page number to the host activity through IntCallback. reloadPage then takes the
 * updated session list, removes the loading footer, clears the adapter's loading flag and rebinds.
 * A tap opens PromotionDetailsActivity with the row's position and whether that promotion is
 * expired.
 */
package com.dornebex.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dornebex.AppSession;
import com.dornebex.R;
import com.dornebex.DorneBexApp;
import com.dornebex.adapters2.PromotionsGridAdapter;
import com.dornebex.adapters2.PromotionsListAdapter;
import com.dornebex.models.PromotionsModel;
import com.dornebex.raffle.IntCallback;
import com.dornebex.ui.promoscreens.PromotionDetailsActivity;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.images.ImageLoader;

import java.util.List;

public class PromotionsListFragment extends SherlockFragment {

    private ListView listView;
    private TextView emptyView;
    /**
     * Holds a PromotionsGridAdapter or a PromotionsListAdapter according to app.isGridLayout();
     * every cast elsewhere is chosen by that same flag.
     */
    BaseAdapter adapter;
    List<PromotionsModel> promotions;
    ImageLoader imageLoader;
    DorneBexApp app;
    /**
     * Treated as a zero-based index by the test page < totalPages - 1. With 3 pages, pages 0 and 1
     * leave more to load and page 2 does not.
     */
    int page;
    int totalPages;
    /**
     * The host activity, cast in onAttach; it receives the number of the next page to load.
     */
    IntCallback listener;
    //paging variable
    private View footer;
    private TextView loadingView;
    
    @Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);

		try {
			// A host that does not implement IntCallback fails here on attach, before any page is
			// requested.
			listener = (IntCallback)activity;

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement Promotion Communication Interface");
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.promotions_list, container, false);
        listView = (ListView) layout.findViewById(R.id.listview);
        emptyView = (TextView) layout.findViewById(R.id.empty_textview);

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // Both values default to 0 when absent. Then page < totalPages - 1 is false and no
            // further page is ever requested.
            page = bundle.getInt("page_no", 0);
            totalPages = bundle.getInt("total_pages", 0);
        }
        
        LayoutInflater inflate = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; updateEmptyState attaches it while pages remain.
        footer = inflate.inflate(R.layout.promotions_footer, null, false);
        loadingView = (TextView)footer.findViewById(R.id.loadingTextView);
       
        return layout;
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        app = (DorneBexApp)getActivity().getApplication();
        imageLoader = AppUtils.createImageLoader(getSherlockActivity());
        // The list comes from AppSession; this fragment never requests promotions itself.
        promotions = AppSession.getInstance().getPromotions();

        loadingView.setTypeface(app.getTypeface());
        listView.setOnScrollListener(new PromotionsScrollListener(this));

        // In grid layout no row listener is set, because taps arrive through the
        // PromotionsClickListener that bindAdapter registers on the grid adapter.
        if(!app.isGridLayout()) {
            listView.setOnItemClickListener(new PromotionsItemClickListener(this));
        }
    }

    void openPromotion(int position) {

        Intent detailsIntent = new Intent(getSherlockActivity(), PromotionDetailsActivity.class);
        detailsIntent.putExtra("promotions_position", position);
        // isExpired is true when the status equals "expired", ignoring case.
        detailsIntent.putExtra("isExpired", "expired".compareToIgnoreCase(promotions.get(position).getStatus()) == 0);

        startActivity(detailsIntent);
    }
    
    public void reloadPage(int lastPage) {

        // Order matters: the footer comes off and the loading flag is cleared, then
        // updateEmptyState adds the footer back if pages remain, then the adapter refreshes. With
        // totalPages 4, lastPage 2 re-adds the footer and lastPage 3 does not.
        page = lastPage;
        promotions = AppSession.getInstance().getPromotions();
        updateAdapterState();
        updateEmptyState();
        bindAdapter();
    }

    private void updateAdapterState() {

        // The footer is only removed once the list has an adapter.
        if (listView != null && listView.getAdapter() != null) {
            listView.removeFooterView(footer);
        }

        if (adapter != null) {
            if (app.isGridLayout()) {
                ((PromotionsGridAdapter)adapter).setSelectionEnabled(false);
            } else {
                ((PromotionsListAdapter)adapter).setSelectionEnabled(false);
            }
        }
    }

    private void updateEmptyState() {

        if (promotions != null && promotions.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            // Example: page 0 of 2 adds the footer, because 0 < 1. Page 1 of 2 does not.
            if (page < totalPages - 1 && totalPages > 1 && listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footer);
            }

        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void bindAdapter() {

        // The adapter is built once, and only while the list is visible, which means promotions
        // exist. The list adapter gets no item listener, since ListView clicks go to
        // PromotionsItemClickListener.
        if (listView.getVisibility() == View.VISIBLE && adapter == null) {

            if (app.isGridLayout()) {
                adapter = new PromotionsGridAdapter(getSherlockActivity(), promotions, imageLoader);
                ((PromotionsGridAdapter)adapter).setTypeface(app.getTypeface());
                ((PromotionsGridAdapter)adapter).setOnItemClickListener(new PromotionsClickListener(this));
            } else {
                adapter = new PromotionsListAdapter(getSherlockActivity(), promotions, imageLoader);
                ((PromotionsListAdapter)adapter).setTypeface(app.getTypeface());
            }

            listView.setAdapter(adapter);
        } else if(adapter != null) {
            // Later calls only notify the existing adapter.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        updateEmptyState();
        bindAdapter();
    }
    
    @Override
    public void onPause() {
		super.onPause();
		
		// Resumes image work a scroll may have paused and flushes the cache when leaving the
		// screen.
		imageLoader.setPauseWork(false);
		imageLoader.flushCache();
	}
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		
		// Flushes the cache before closing it.
		imageLoader.flushCache();
		imageLoader.closeCache();
	}
}
