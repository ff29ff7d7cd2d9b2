/*
 * Shows a promotion's tickets, its winning tickets or one ticket's details, chosen by the intent
 * extras or the saved state. The promotion comes from the saved state, or else from AppSession's
 * featured or regular list at promotionsPosition. When the session has no matching tickets, a
 * PromoClient request is sent. The responses for tickets, winner tickets and friend details all go
 * through handleResult, which stores lists in AppSession and calls showFragment. onBundleReceived
 * switches to the details fragment for a chosen ticket. Failed requests show a PopUpDialog that
 * carries a TicketListCallback for the failed request type.
 */
package com.dornebex.ui.promoscreens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;

import com.actionbarsherlock.app.ActionBar;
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
import com.dornebex.net.callback.RaffleListCallback;
import com.dornebex.raffle.BundleCallback;
import com.dornebex.ui.DashboardActivity;
import com.dornebex.ui.dialog.PopUpDialog;
import com.dornebex.ui.fragments.TicketDetailsFragment;
import com.dornebex.ui.fragments.TicketListFragment;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.TypefaceSpan;

import java.util.List;

/**
 * The activity responsible showing all tickets and winning tickets
 *
 */
public class TicketListActivity  extends SherlockFragmentActivity implements RaffleListCallback,FriendCallback, 
BundleCallback {

	private DorneBexApp app;
	/**
	 * Used as the screen title and to pick the mode: it equals the winning-tickets string for
	 * winners, and any other value shows the user's tickets.
	 */
	private String ticketsType = "";
	/**
	 * -1 means no ticket is selected and the list is shown; any other value opens that ticket's
	 * details.
	 */
	private int ticketPosition = -1;
	/**
	 * Kept in the saved state as a parcelable, so a recreated activity doesn't read it again from
	 * the session lists.
	 */
	private PromotionsModel promotion;
	/**
	 * Tag of the fragment currently shown; showFragment branches on it and looks fragments up by
	 * it.
	 */
	private String fragmentTag = "";
	/**
	 * Index into the featured list or the regular promotion list, depending on featured.
	 */
	private int promotionsPosition;
	private boolean featured;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.promotions_parent);
		if(this.getIntent() != null && this.getIntent().getExtras() != null) {
			this.ticketsType = this.getIntent().getExtras().getString("tickets_type");
			this.promotionsPosition = this.getIntent().getExtras().getInt("promotions_position",0);
			this.featured = this.getIntent().getExtras().getBoolean("isFeatured",false);
			this.ticketPosition = this.getIntent().getExtras().getInt("ticket_position",-1);
		}
		// Values from a recreated activity take precedence over the intent's.
		if(savedInstanceState != null) {
			this.ticketsType = savedInstanceState.getString("tickets_type");
			this.promotionsPosition = savedInstanceState.getInt("promotions_position",0);
			this.featured = savedInstanceState.getBoolean("isFeatured",false);
			this.ticketPosition = savedInstanceState.getInt("ticket_position",-1);
			this.promotion = savedInstanceState.getParcelable("promotion_model");
		}
		
		if(this.featured) {
			// A promotion restored from saved state is kept; the session list is read only when
			// none was restored and the list isn't empty.
			if(!AppSession.getInstance().isFeaturedEmpty() && this.promotion == null){
				this.promotion = AppSession.getInstance().getFeaturedPromotions().get(promotionsPosition);
			} 
		} else {
			if(!AppSession.getInstance().isPromotionsEmpty() && this.promotion == null){
				this.promotion = AppSession.getInstance().getPromotions().get(promotionsPosition);
			} 
		}
		
		this.app = (DorneBexApp) this.getApplication();
		this.setupActionBar();
		// A ticket selected before recreation reopens its details directly, with no arguments
		// bundle.
		if(this.ticketPosition != -1) {
			this.fragmentTag = "ticket_details_frag";
			this.showFragment(null);
		} else {
			// compareTo returns 0 only when the type equals the winning-tickets string exactly.
			if(this.ticketsType.compareTo(this.getString(R.string.winning_tickets)) == 0)  {
				this.fragmentTag = "winners_frag";
				// A request goes out only when no winner tickets are cached and a promotion is
				// known; otherwise the fragment is shown at once.
				if(AppSession.getInstance().isWinnerTicketsEmpty() && this.promotion != null)  {
					PromoClient promoClient = new PromoClient(this);
					promoClient.requestWinnerTickets(this.promotion.getId(),true);
				} else {
					this.showFragment(null);
				}
			} else {
				this.fragmentTag = "my_tickets_frag";
				if(AppSession.getInstance().isTicketsEmpty() && this.promotion != null) {
					PromoClient promoClient = new PromoClient(this);
					promoClient.requestTickets(this.promotion.getId(),true);
				} else {
					System.out.println("Called First..LOAD FRAGS");
					this.showFragment(null);
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tickets_type", this.ticketsType);
		outState.putBoolean("isFeatured", this.featured);
		outState.putInt("promotions_position", this.promotionsPosition);
		outState.putInt("ticket_position", this.ticketPosition);
		// The whole promotion is saved, so the session lists aren't needed to rebuild the screen.
		outState.putParcelable("promotion_model", this.promotion);
	}
	
	/**
	 * Shows either the ticket details fragment
	 * or the ticket list fragment
	 */
	private void showFragment(Bundle tDetailsBundle) {
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// An existing details fragment is reused by binding the new bundle to it, and no
		// transaction is committed.
		if(this.fragmentTag == "ticket_details_frag") {
			Fragment currentFragment = fragmentManager.findFragmentByTag(this.fragmentTag);
			if(currentFragment != null) {
				if(tDetailsBundle != null) {
					TicketDetailsFragment ticketFragment = (TicketDetailsFragment) currentFragment;
					ticketFragment.bindFriend(tDetailsBundle);
				} 
				// Returning here skips the commit, since nothing was added to the transaction.
				return;
			}
			
			Fragment fragment = new TicketDetailsFragment();
			// The bundle is null when the details open from onCreate.
			fragment.setArguments(tDetailsBundle);
			fragmentTransaction.replace(R.id.content_frame, fragment, this.fragmentTag);
			// Putting the details on the back stack lets Back return to the list beneath them.
			fragmentTransaction.addToBackStack(this.fragmentTag);
		} else {
			System.out.println("Called First...SETDAT FRAGA");
			Fragment currentFragment = fragmentManager.findFragmentByTag(this.fragmentTag);
			// An existing list fragment is reloaded rather than replaced. One restored with a
			// recreated activity has no views yet and reads the list itself when it resumes.
			if(currentFragment != null) {
				TicketListFragment ticketListFragment = (TicketListFragment)currentFragment;
				if(ticketListFragment.getView() != null)
					ticketListFragment.reload();
				return;
			}
			Fragment fragment = new TicketListFragment();
			Bundle bundle = new Bundle();
			// The list branch requires promotion to be set, because its name and id become the
			// fragment's arguments.
			bundle.putString("promotions_name", this.promotion.getName());
			bundle.putString("promotions_id", this.promotion.getId());
			fragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.content_frame, fragment, this.fragmentTag);
		}
		try {
			// A response after the state was saved still shows the fragment.
			fragmentTransaction.commitAllowingStateLoss();
		} catch (Exception e) {
		}
	}

	/**
	 * Sets up the action bar and its title
	 */
	private void setupActionBar() {
		ActionBar bar = this.getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setLogo(R.drawable.app_logo);
		bar.setDisplayShowHomeEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayUseLogoEnabled(true);
		this.setActionBarTitle();
		bar.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			// Home clears back to the dashboard instead of popping one level.
			Intent intent = new Intent(this,DashboardActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Sets the title of the action bar
	 */
	private void setActionBarTitle() {
		// The title comes from ticketsType, so it follows any change that onBundleReceived makes.
		SpannableString title = new SpannableString(this.ticketsType);
		title.setSpan(new TypefaceSpan(this.app.getTypeface()), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.getSupportActionBar().setTitle(title);
	}


	@Override
	public void onRafflesLoaded(ResponseStatus status,List<RaffleModel> models,String message) {
		// Each callback funnels into handleResult with a request type that selects the branch; the
		// raffle callbacks pass no friend model and the friend callback passes no list.
		this.handleResult(status, models,null,message,PromotionRequestType.GET_TICKET);
	}

	@Override
	public void onWinnerRafflesLoaded(ResponseStatus status,List<RaffleModel> models,String message) {
		this.handleResult(status, models,null,message,PromotionRequestType.GET_WINNER_TICKETS);
	}

	@Override
	public void onFriendLoaded(ResponseStatus status,FriendModel model,String message) {
		this.handleResult(status, null,model,message,PromotionRequestType.GET_USER_DETAILS);
	}

	@Override
	public void onBundleReceived(Bundle bundle) {
		// The bundle from the list supplies the chosen ticket and type; the promotion's name and
		// id are added before it becomes the details fragment's arguments.
		this.ticketPosition = bundle.getInt("ticket_position", -1);
		this.ticketsType = bundle.getString("tickets_type");
		this.fragmentTag = "ticket_details_frag";
		bundle.putString("promotions_name", this.promotion.getName());
		bundle.putString("promotions_id", this.promotion.getId());
		// The title is refreshed because ticketsType may have changed.
		this.setActionBarTitle();
		this.showFragment(bundle);
	}
	
	/**
	 * Handles the results and errors of all the requests issued
	 * by this activity
	 */
	private void handleResult(ResponseStatus status, List<RaffleModel> models,FriendModel friendModel, String message,PromotionRequestType requestType) {
		switch(status) {
		case RESPONSE_SUCCESS:
			switch(requestType) {
			case GET_TICKET:
				this.fragmentTag = "my_tickets_frag";
				// A null list keeps the tickets the session already holds but still shows the
				// list.
				if(models != null) {
					AppSession.getInstance().setTickets(models);
				}
				this.showFragment(null);
				break;
			case GET_WINNER_TICKETS:
				// Winner tickets are stored only when the list isn't empty, so an empty response
				// keeps whatever the session already holds.
				if(models != null && !models.isEmpty()) {
					AppSession.getInstance().setWinnerTickets(models);	
				}
				this.fragmentTag = "winners_frag";
				this.showFragment(null);
				break;
			case GET_USER_DETAILS:
				// Friend details are bound to the details fragment; when no model arrives, nothing
				// on screen changes.
				if(friendModel != null) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("friend_model",friendModel);
					this.showFragment(bundle);
				}
				break;
			default:
				break;
			}
			break;
		// Failures show a dialog with the server message, or the default text when that message is
		// null or blank; the callback receives the request type that failed.
		default:
			String defaultMessage = TicketListActivity.this.getString(R.string.deafult_error_msg);
			message = AppUtils.isNullOrBlank(message) ? defaultMessage : message;
			new PopUpDialog(TicketListActivity.this, 
					new TicketListCallback(this,requestType), message, 
					R.string.ok).show();
			break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back leaves the ticket details, so a recreated screen shows the list again.
		this.ticketPosition = -1;
	}
}
