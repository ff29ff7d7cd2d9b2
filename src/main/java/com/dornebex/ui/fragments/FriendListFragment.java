/*
 * Shows one of two friend lists, following or followers, whose data, page number, more-pages flag
 * and loading flag live in the hosting FriendSelectorActivity. onActivityCreated picks the list by
 * fragment tag and, when the activity has no list and none is loading, starts a PromoClient
 * request. Results come back through showPage, which replaces the list and then either builds the
 * adapter or refreshes the existing one. FriendItemClickListener and FriendScrollListener read and
 * write the package-private fields directly. The spinner shown on creation stays until bindAdapter
 * first builds an adapter.
 */
package com.dornebex.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dornebex.R;
import com.dornebex.DorneBexApp;
import com.dornebex.adapters2.FriendListAdapter;
import com.dornebex.net.PromoClient;
import com.dornebex.models.FriendModel;
import com.dornebex.ui.promoscreens.FriendSelectorActivity;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.Logger;
import com.dornebex.utils.images.ImageLoader;

import java.util.List;

public class FriendListFragment extends SherlockFragment {
	private final String tag = getClass().getSimpleName();
	private ListView listView;
	private TextView emptyView;
	FriendListAdapter adapter;
	ImageLoader imageLoader;
	private ProgressBar spinner;
	private DorneBexApp app;
	/**
	 * Null until the activity holds a list or showPage supplies one; the adapter is built over
	 * whichever list object is held when bindAdapter first finds data.
	 */
	List<FriendModel> friends;
	
	//paging variable
	int page = 1;
	/**
	 * Read by FriendScrollListener: no further request is sent while this is false. page itself is
	 * passed unchanged to getFollowing or getFollowers.
	 */
	boolean hasMore = false;
	private View footer;
	private TextView loadingView;
	/**
	 * Set from the fragment tag; it tells the scroll listener which PromoClient call fetches more
	 * rows.
	 */
	boolean isFollowing = false;
	/**
	 * Index into friends of the last tapped row, written by FriendItemClickListener and read by
	 * markSelectedFriend; it is 0 if no row was tapped.
	 */
	int selectedPosition = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.friend_list, container, false);
		listView = (ListView) layout.findViewById(R.id.listview);
		emptyView = (TextView) layout.findViewById(R.id.empty_textview);
		spinner = (ProgressBar) layout.findViewById(R.id.spinner);
		spinner.setVisibility(View.VISIBLE);
		emptyView.setText(getString(R.string.list_empty_msg));
		
		LayoutInflater inflate = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated once with no parent; updateEmptyState attaches it to the list and
        // removeFooter takes it off.
        footer = inflate.inflate(R.layout.friend_list_footer, null, false);
        loadingView = (TextView)footer.findViewById(R.id.loadingTextView);
        
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		imageLoader = AppUtils.createImageLoader(getActivity());
		app = (DorneBexApp)getActivity().getApplication();
		loadingView.setTypeface(app.getTypeface());
		// The tag "following" selects the following list; any other tag, null included, selects
		// followers.
		if ("following".equals(getTag()))
		{
			isFollowing = true;
			friends = ((FriendSelectorActivity)getActivity()).getFollowingList();
			page = ((FriendSelectorActivity)getActivity()).getFollowingPage();
			hasMore = ((FriendSelectorActivity)getActivity()).isHasMoreFollowing();
			
			// The first request goes out only when the activity has no list and no request is
			// marked in flight. The loading flag is kept in the activity, so it outlives this
			// fragment.
			if (friends == null && !((FriendSelectorActivity)getActivity()).isFollowingLoading())
			{
				(new PromoClient(getActivity())).getFollowing(false, page);
				((FriendSelectorActivity)getActivity()).setFollowingLoading(true);
			}
		} else
		{
			isFollowing = false;
			friends = ((FriendSelectorActivity)getActivity()).getFollowersList();
			page = ((FriendSelectorActivity)getActivity()).getFollowersPage();
			hasMore = ((FriendSelectorActivity)getActivity()).isHasMoreFollowers();
			
			if (friends == null && !((FriendSelectorActivity)getActivity()).isFollowersLoading())
			{
				(new PromoClient(getActivity())).getFollowers(false, page);
				((FriendSelectorActivity)getActivity()).setFollowersLoading(true);
			}
		}
		
		listView.setOnItemClickListener(new FriendItemClickListener(this));
		listView.setOnScrollListener(new FriendScrollListener(this));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Each resume repeats the visibility and binding steps, so a list the activity already
		// holds is shown when the fragment returns.
		updateEmptyState();
		bindAdapter();
	}
	
	public void hideSpinner() {
        try {
            if (spinner != null && spinner.getVisibility() == View.VISIBLE) {
                spinner.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception is logged, not thrown; appending "" turns a null message into the text
            // "null".
            Logger.error(tag, e.getMessage() + "");
        }
    }
	
    public void updateEmptyState()
    {
        if (friends != null && friends.size() > 0)
        {
            // The footer is only considered when the list switches from hidden to visible, and
            // only if page is above 1 and no footer is attached yet.
            if (listView.getVisibility() != View.VISIBLE)
            {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                
                if (page > 1 && listView.getFooterViewsCount() == 0)
                {
                	listView.addFooterView(footer);
                }
            }
        } else
        {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void bindAdapter()
    {
        // The first call that finds data builds the adapter and hides the spinner. Later calls
        // only notify the adapter. With no data and no adapter nothing happens and the spinner
        // stays up.
        if (adapter == null && friends != null && friends.size() > 0)
        {
            adapter = new FriendListAdapter(getActivity(), friends, imageLoader);
            listView.setAdapter(adapter);
            hideSpinner();
        } else if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }
    
    public void showPage(int page, List<FriendModel> lst, boolean more)
    {
    	friends = lst;
    	hasMore = more;
        
        // Branches on the page held before this call. Above 1, it drops the footer, refreshes the
        // adapter and clears the selection flag that FriendScrollListener set before its request.
        // Otherwise, for example on the first result with page 1, it runs the same visibility and
        // binding steps as onResume.
        if (this.page > 1)
        {
            this.page = page;
            removeFooter();
            adapter.notifyDataSetChanged();
            adapter.setSelectionEnabled(false);
        } else
        {
            this.page = page;
            updateEmptyState();
            bindAdapter();
        }
    }
    
    public void removeFooter()
    {
        // removeFooterView is only called once the list has an adapter.
        if (listView != null && listView.getAdapter() != null) {
            listView.removeFooterView(footer);
        }
    }
    
    public void markSelectedFriend()
    {
    	if (friends != null)
    	{
    		// Flags the friend at selectedPosition and redraws the rows.
    		friends.get(selectedPosition).setSelected(true);
    		adapter.notifyDataSetChanged();
    	}
    }
    
	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen resumes any image work a scroll had paused and flushes the loader's
		// cache.
		imageLoader.setPauseWork(false);
		imageLoader.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// imageLoader is only created in onActivityCreated, so it is checked before its cache is
		// flushed and closed.
		if (imageLoader != null)
		{
			imageLoader.flushCache();
			imageLoader.closeCache();
		}
	}
}
