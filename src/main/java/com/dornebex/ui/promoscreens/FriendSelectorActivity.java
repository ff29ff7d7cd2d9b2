/*
 * Shows a user's following and followers lists so they can pick a friend, or type an invite code,
 * to earn a raffle ticket for a promotion taken from AppSession by its position in the intent.
 * Phones get two action bar tabs; tablets show both lists at once in two containers. Friend pages
 * arrive through the list callbacks and build up in this activity's lists, page counters and
 * more/loading flags, which the public getters expose. A redeem either sends the typed code
 * directly or first loads a friend's details and then requests a ticket with that friend's
 * reference code; a successful ticket is stored in the session and the friend is marked in the
 * visible list.
 */
package com.dornebex.ui.promoscreens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dornebex.AppSession;
import com.dornebex.R;
import com.dornebex.DorneBexApp;
import com.dornebex.models.FriendModel;
import com.dornebex.models.PromotionsModel;
import com.dornebex.models.RaffleModel;
import com.dornebex.net.PromoClient;
import com.dornebex.net.PromotionRequestType;
import com.dornebex.net.ResponseStatus;
import com.dornebex.net.callback.FriendCallback;
import com.dornebex.net.callback.FriendListCallback;
import com.dornebex.net.callback.RaffleCallback;
import com.dornebex.raffle.ShippingClaimHelper;
import com.dornebex.ui.DashboardActivity;
import com.dornebex.ui.dialog.PopUpDialog;
import com.dornebex.ui.fragments.FriendListFragment;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.TypefaceSpan;

import java.util.List;

public class FriendSelectorActivity extends SherlockFragmentActivity implements RaffleCallback, FriendListCallback,
		FriendCallback {
	/**
	 * Tab index: read from the intent's "tab" extra, saved as "tab_Index" and restored from it, so
	 * 0 is following and 1 is followers.
	 */
	private int selectedTab = 0;
	/**
	 * Page counters start at 1 and advance only after a full page arrives, so each holds the next
	 * page to request.
	 */
	private int followersPage = 1;
	private int followingPage = 1;
	private boolean hasMoreFollowers = false;
	private boolean hasMoreFollowing = false;
	/**
	 * These stay null until the first non-empty page arrives; later pages are appended into the
	 * same list object.
	 */
	private List<FriendModel> followingList;
	private List<FriendModel> followersList;
	/**
	 * Set only when a GET_USER_DETAILS request succeeds; its reference code is then used for the
	 * ticket request.
	 */
	private FriendModel selectedFriend = null;
	private PromotionsModel selectedPromotion = null;
	private Button redeemButton;
	private EditText inviteEditText;
	private DorneBexApp app;
	/**
	 * The loading flags are set through the public setters and cleared as soon as the matching
	 * list callback arrives, whatever the status.
	 */
	private boolean followingLoading = false;
	private boolean followersLoading = false;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The index is read at save time so that a rotation keeps whichever tab the user last
		// chose.
		selectedTab = getSupportActionBar().getSelectedNavigationIndex();
		outState.putInt("tab_Index", selectedTab);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_selector);
		app = (DorneBexApp) getApplication();

		if (getIntent() != null && getIntent().getExtras() != null) {
			selectedTab = getIntent().getExtras().getInt("tab", 0);
			int position = getIntent().getExtras().getInt("promotions_position", 0);
			boolean isFeatured = getIntent().getExtras().getBoolean("isFeatured", false);
			// The featured flag picks which session list the position indexes; when that list is
			// empty the activity is finished.
			if (isFeatured) {
				if (!AppSession.getInstance().isFeaturedPromotionsEmpty()) {
					selectedPromotion = AppSession.getInstance().getFeaturedPromotions().get(position);
				} else {
					finish();
				}
			} else {
				if (!AppSession.getInstance().isPromotionsEmpty()) {
					selectedPromotion = AppSession.getInstance().getPromotions().get(position);
				} else {
					finish();
				}
			}
		}
		// setupActionBar runs after the extras are read because it selects the tab held in
		// selectedTab.
		setupActionBar(savedInstanceState);

		redeemButton = (Button) findViewById(R.id.redeemBtn);
		redeemButton.setOnClickListener(new FriendSelectorClickListener(this));
		inviteEditText = (EditText) findViewById(R.id.inviteEdtText);
		inviteEditText.setOnEditorActionListener(new FriendSelectorEditorListener(this));
		if (app.isTablet()) {
			((TextView) findViewById(R.id.textViewFollowers)).setTypeface(app.getTypeface());
			((TextView) findViewById(R.id.textViewFriends)).setTypeface(app.getTypeface());
			// The tags "following" and "followers" must match the ones the callbacks pass to
			// findFragmentByTag, or results never reach these lists.
			FragmentManager fragmentManager = FriendSelectorActivity.this.getSupportFragmentManager();
			// A recreated activity gets both lists back from the fragment manager.
			if (savedInstanceState == null) {
				fragmentManager.beginTransaction().add(R.id.fragmentContainer, new FriendListFragment(), "following")
						.commit();
				fragmentManager.beginTransaction().add(R.id.fragmentContainer2, new FriendListFragment(), "followers")
						.commit();
			}
		}
	}

	/**
	 * The code is trimmed and the keyboard is hidden before validation. A valid code goes straight
	 * to a ticket request whose result comes back through onResult as EARN_TICKETS; an invalid one
	 * only shows a popup.
	 */
	final void submitInviteCode() {
		String code = inviteEditText.getText().toString().trim();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inviteEditText.getWindowToken(), 0);
		if (AppUtils.isValidReferenceCode(code)) {
			new PromoClient(this).generateInvitedTicket(selectedPromotion.getId(), code);
		} else {
			PopUpDialog popupDialog = new PopUpDialog(this, null, getString(R.string.error_msg_invite_code),
					getString(R.string.dismiss));
			popupDialog.show();
		}
	}

	/**
	 * The app name is set as a title spanned with the app typeface. On phones the tabs are added
	 * in order, following then followers, so their indexes match the switch in handleResponse.
	 */
	private void setupActionBar(Bundle savedInstanceState) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(android.R.color.transparent);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setLogo(R.drawable.app_logo);
		SpannableString spanableString = new SpannableString(getString(R.string.app_name));
		spanableString.setSpan(new TypefaceSpan(app.getTypeface()), 0, spanableString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(spanableString);
		if (!app.isTablet()) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			Tab tab = actionBar.newTab().setText(getString(R.string.following_tab));
			tab.setTabListener(new FragmentTabListener<FriendListFragment>(this, "following", FriendListFragment.class,
					0));
			actionBar.addTab(tab);

			tab = actionBar.newTab().setText(getString(R.string.followers_tab));
			tab.setTabListener(new FragmentTabListener<FriendListFragment>(this, "followers", FriendListFragment.class,
					1));
			actionBar.addTab(tab);

			// A saved index takes priority over the intent's tab, so a recreated activity returns
			// to the last tab shown.
			if (savedInstanceState != null) {
				selectedTab = savedInstanceState.getInt("tab_Index");
			}

			actionBar.setSelectedNavigationItem(selectedTab);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// CLEAR_TOP brings back an existing dashboard in the task instead of stacking a new
			// one, and this activity is finished.
			Intent intent = new Intent(this, DashboardActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A page of exactly 25 is taken to mean more may follow. For example, 25 followings on page 1
	 * move followingPage to 2 and set hasMoreFollowing; 10 leave the page at 1 and clear it. A
	 * last page of exactly 25 leads to one more request that comes back empty and is handled in
	 * handleFriendsResult.
	 */
	private void addFriendsPage(List<FriendModel> data, boolean isFollowings, Fragment fragment) {
		List<FriendModel> markedList = markFriendsInRaffle(data);
		if (isFollowings) {
			if (markedList.size() == 25) {
				followingPage++;
				hasMoreFollowing = true;
			} else {
				hasMoreFollowing = false;
			}

			// The first page (or a page after the list was emptied) replaces the list, keeping the
			// callback's list object; later pages are appended to it.
			if (followingList == null || followingList.isEmpty()) {
				followingList = markedList;
			} else {
				followingList.addAll(markedList);
			}
			// When the fragment does not exist the page is still stored, and the getters still
			// return it.
			if (fragment != null) {
				((FriendListFragment) fragment).showPage(followingPage, followingList, hasMoreFollowing);
			}
		} else {
			if (markedList.size() == 25) {
				followersPage++;
				hasMoreFollowers = true;
			} else {
				hasMoreFollowers = false;
			}

			if (followersList == null || followersList.isEmpty()) {
				followersList = markedList;
			} else {
				followersList.addAll(markedList);
			}
			if (fragment != null) {
				((FriendListFragment) fragment).showPage(followersPage, followersList, hasMoreFollowers);
			}
		}
	}

	/**
	 * Marks friends in place by comparing each user id with each session ticket's friend id,
	 * stopping at the first match. Flags are only ever set to true, never cleared, and the same
	 * list that came in is returned.
	 */
	private List<FriendModel> markFriendsInRaffle(List<FriendModel> data) {
		List<RaffleModel> tktModel = AppSession.getInstance().getTickets();

		if (tktModel != null && !tktModel.isEmpty()) {
			for (FriendModel friendsModel : data) {
				for (RaffleModel raffleModel : tktModel) {
					if (friendsModel.getUserId().compareTo(raffleModel.getFriendId()) == 0) {
						friendsModel.setInRaffle(true);
						break;
					}
				}
			}
		}

		return data;
	}

	/**
	 * Only the tab changes here; the selected promotion stays as set in onCreate. Tablets have no
	 * tabs.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null && intent.getExtras() != null) {
			selectedTab = intent.getExtras().getInt("tab", 0);
			if (!app.isTablet())
				getSupportActionBar().setSelectedNavigationItem(selectedTab);
		}
	}

	// FOLLOWING
	@Override
	public void onFriendsLoaded(ResponseStatus status, List<FriendModel> data, String msg) {
		// The loading flag is cleared first, so a failed load also allows another request.
		setFollowingLoading(false);
		handleFriendsResult("following",status, data, msg, true);
	}

	// FOLLOWERS
	@Override
	public void onFollowersLoaded(ResponseStatus status, List<FriendModel> data, String msg) {
		setFollowersLoading(false);
		handleFriendsResult("followers",status, data, msg, false);
	}

	/**
	 * isFollowing is true for the following list and false for followers. An empty success ends paging,
	 * but the more flag is cleared only when the fragment exists. On failure the page counters are
	 * left as they are, so the same page is requested again.
	 */
	private void handleFriendsResult(String tag,ResponseStatus status, List<FriendModel> data, String msg, boolean isFollowing) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
		switch (status) {
		case RESPONSE_SUCCESS:
			if (data == null || data.isEmpty()) {
				if (fragment != null) {
					if (isFollowing) {
						hasMoreFollowing = false;
					} else {
						hasMoreFollowers = false;
					}
					((FriendListFragment) fragment).removeFooter();
					((FriendListFragment) fragment).hideSpinner();
				}
				return;
			}
			addFriendsPage(data, isFollowing, fragment);
			break;
		default:
			String deafult_error_msg = getString(R.string.deafult_error_msg);
			// A blank server message falls back to the default error text.
			AppUtils.showMessage(this, AppUtils.isNullOrBlank(msg) ? deafult_error_msg : msg);
			if (fragment != null) {
				((FriendListFragment) fragment).hideSpinner();
			}
			break;
		}
	}

	@Override
	public void onFriendLoaded(ResponseStatus status, FriendModel data, String msg) {
		handleResponse(status, data, null, msg, PromotionRequestType.GET_USER_DETAILS);
	}

	@Override
	public void onResult(ResponseStatus status, RaffleModel data, String msg) {
		handleResponse(status, null, data, msg, PromotionRequestType.EARN_TICKETS);
	}

	/**
	 * Two steps can chain here. A GET_USER_DETAILS success stores the friend and requests a ticket
	 * with the friend's reference code, and that ticket comes back through onResult as
	 * EARN_TICKETS. Any status other than success only shows the message.
	 */
	private void handleResponse(ResponseStatus status, FriendModel friendData, RaffleModel data, String msg,
			PromotionRequestType reqType) {
		switch (status) {
		case RESPONSE_SUCCESS:
			switch (reqType) {
			case GET_USER_DETAILS:
				if (friendData == null)
					return;
				selectedFriend = friendData;
				new PromoClient(this).generateInvitedTicket(selectedPromotion.getId(), selectedFriend.getReferenceCode());
				break;
			case EARN_TICKETS:
				// The invite field is cleared even when no ticket data came back.
				inviteEditText.setText("");
				if (data != null) {
					AppSession.getInstance().addTicket(data);
					// The promotion's count becomes the size of the whole session ticket list:
					// with 2 stored tickets, adding one sets it to 3.
					int numTckts = AppSession.getInstance().getTickets().size();
					selectedPromotion.setTicketCount(numTckts);
				}
				ShippingClaimHelper.showDefaultDialog(this);
				String tag  = null;
				// Both lists are visible on a tablet, so both are marked and the method returns
				// before the single-tab lookup.
				if(app.isTablet()){
					Fragment fragment = getSupportFragmentManager().findFragmentByTag("followers");
					if(fragment!=null)
						((FriendListFragment)fragment).markSelectedFriend();
					fragment = getSupportFragmentManager().findFragmentByTag("following");
					if(fragment!=null)
						((FriendListFragment)fragment).markSelectedFriend();
					return;
				}else{
					// On phones only the list in the selected tab is marked; an unexpected index
					// falls back to following.
					switch (getSupportActionBar().getSelectedNavigationIndex()) {
					case 0:
						tag = "following";
						break;
					case 1:
						tag = "followers";
						break;
					default:
						tag = "following";
						break;
					}
				}
				
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
				if(fragment!=null){
					((FriendListFragment)fragment).markSelectedFriend();
				}
				break;
			}
			break;
		default:
			String deafult_error_msg = getString(R.string.deafult_error_msg);
			AppUtils.showMessage(this, AppUtils.isNullOrBlank(msg) ? deafult_error_msg : msg);
			break;
		}
	}

	/**
	 * The getters return the live lists and counters held by this activity, so changes made
	 * through a returned list show up here as well.
	 */
	public List<FriendModel> getFollowingList() {
		return followingList;
	}

	public List<FriendModel> getFollowersList() {
		return followersList;
	}

	public int getFollowersPage() {
		return followersPage;
	}

	public int getFollowingPage() {
		return followingPage;
	}

	public boolean isHasMoreFollowers() {
		return hasMoreFollowers;
	}

	public boolean isHasMoreFollowing() {
		return hasMoreFollowing;
	}

	public boolean isFollowingLoading() {
		return followingLoading;
	}

	/**
	 * The loading setters exist for callers outside this class; inside it the flags are only
	 * cleared, in the list callbacks.
	 */
	public void setFollowingLoading(boolean followingLoading) {
		this.followingLoading = followingLoading;
	}

	public boolean isFollowersLoading() {
		return followersLoading;
	}

	public void setFollowersLoading(boolean followersLoading) {
		this.followersLoading = followersLoading;
	}
	
	
	
}
