/*
 * Loads and shows a paged list of promotions: either the live ones of the category at a given
 * position in AppSession, or the expired ones. onCreate reads the mode from the intent or the
 * saved state and starts a PromoClient request. onPromotionsPage stores the received page in
 * AppSession, works out the page count from the first page and calls showFragment. The first page
 * adds a new PromotionsListFragment, and later pages reload the existing one found by fragmentTag.
 * onResultCode stores a requested page number and fetches that page, so every page comes back
 * through the same response handler.
 */
package com.dornebex.ui.promoscreens;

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
import com.dornebex.models.PromotionsModel;
import com.dornebex.net.PromoClient;
import com.dornebex.net.ResponseStatus;
import com.dornebex.net.callback.PromotionsCallback;
import com.dornebex.raffle.IntCallback;
import com.dornebex.ui.fragments.PromotionsListFragment;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.TypefaceSpan;

import java.util.List;

/**
 * Shows the live promotions of a category, or the expired promotions
 */
public class PromotionsListActivity extends SherlockFragmentActivity implements
PromotionsCallback, IntCallback {

	private DorneBexApp app;
	/**
	 * Index into AppSession's category list; stays 0 when the intent carries no position.
	 */
	private int categoryPosition = 0;
	private String categoryName;
	private boolean isExpired = false;
	/**
	 * Tag under which the list fragment is added, so that later pages can find it and reload it.
	 */
	private String fragmentTag = "";
	/**
	 * Page last requested; 0 means the first page, which makes showFragment add a new fragment
	 * instead of reloading one.
	 */
	private int pageNo = 0;
	private int totalPages = 0;
	/**
	 * Set only from the first page's response.
	 */
	private int pageSize = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.promotions_parent);
		this.app = (DorneBexApp) this.getApplication();
		if(this.getIntent() != null && this.getIntent().getExtras() != null) {
			this.categoryPosition = this.getIntent().getExtras().getInt("category_position", 0);
			this.isExpired = this.getIntent().getExtras().getBoolean("isExpired", false);
		}
		this.setupActionBar();

		/**
		 * When we have saved instances,reset the category position to the saved value 
		 */
		if(savedInstanceState != null) {
			// Saved values override the intent extras, so a recreated activity comes back on the
			// same page and in the same mode.
			this.categoryPosition = savedInstanceState.getInt("category_position", 0);
			this.isExpired = savedInstanceState.getBoolean("isExpired", false);
			this.pageNo = savedInstanceState.getInt("page_no", 0);
			this.totalPages = savedInstanceState.getInt("total_pages", 0);
		}

		if(isExpired) {
			setActionBarTitle(this.getString(R.string.expired));
			this.fragmentTag = "expired_frag";
			PromoClient promoClient = new PromoClient(this);
			promoClient.fetchExpiredPromotions(true);
		} else {
			this.fragmentTag = "live_frag";
			// With no categories in the session, the position can't be resolved to a name and the
			// activity finishes.
			if(!AppSession.getInstance().isCategoriesEmpty()) {
				this.categoryName = AppSession.getInstance().getCategories().get(categoryPosition).getName();
				int promotionCount = AppSession.getInstance().getCategories().get(categoryPosition).getPromotionCount();
				this.setActionBarTitle(this.categoryName);
				// A category with no promotions skips the request and shows the list fragment
				// straight away.
				if(promotionCount > 0) {
					PromoClient promoClient = new PromoClient(this);
					promoClient.fetchLivePromotions(this.categoryName,true);
				} else {
					this.showFragment();
				}
			} else {
				this.finish();
			}
		}
	}

	/**
	 * Sets up the action bar
	 */
	private void setupActionBar() {
		ActionBar bar = this.getSupportActionBar();
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayUseLogoEnabled(true);
		bar.setLogo(R.drawable.app_logo);
		bar.show();
	}

	/**
	 * Sets the action bar title in the app typeface
	 * @param title the title to show
	 */
	private void setActionBarTitle(String title) {
		SpannableString s = new SpannableString(title);
		// The span covers the whole title, from index 0 to its length.
		s.setSpan(new TypefaceSpan(this.app.getTypeface()), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Update the action bar title with the TypefaceSpan instance
		this.getSupportActionBar().setTitle(s);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isExpired", this.isExpired);
		outState.putInt("category_position", this.categoryPosition);
		outState.putInt("page_no", this.pageNo);
		outState.putInt("total_pages", this.totalPages);
	}

	/**
	 * Shows the promotion list fragment
	 */
	private void showFragment() {
		if(this.pageNo == 0) {
			FragmentManager fragmentManager = this.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			PromotionsListFragment fragment = new PromotionsListFragment();

			Bundle bundle = new Bundle();
			// The fragment receives the page number and the page count computed from the first
			// response.
			bundle.putInt("page_no", this.pageNo);
			bundle.putInt("total_pages", this.totalPages);
			fragment.setArguments(bundle);

			fragmentTransaction.replace(R.id.content_frame, fragment, this.fragmentTag);
			try {
				// A response after the state was saved still shows the list.
				fragmentTransaction.commitAllowingStateLoss();
			} catch (Exception e) {
				
			}
		} else {
			FragmentManager fragmentManager = this.getSupportFragmentManager();
			Fragment f = fragmentManager.findFragmentByTag(this.fragmentTag);
			if(f != null) {
				PromotionsListFragment listFragment = (PromotionsListFragment)f;
				listFragment.reloadPage(this.pageNo);
			}
		}

	}

	@Override
	public void onPromotionsPage(ResponseStatus status, List<PromotionsModel> list, String message,int totalItems, int nPageSize) {
		switch(status) {
		case RESPONSE_SUCCESS:
			if(list != null ) {
				AppSession.getInstance().setPromotions(list);	
				// Only the first page sets the sizes, so later pages leave totalPages unchanged.
				if(pageNo == 0) {
					this.pageSize = nPageSize;
					// Example: 45 items with a page size of 10 gives ceil(4.5) = 5 pages; the cast
					// to double keeps the division from truncating to 4.
					this.totalPages = (int) Math.ceil((double) totalItems / this.pageSize);
				}
			}
			// Runs even when list is null, so the fragment is still shown or reloaded.
			this.showFragment();	
			break;
		// Any status other than success shows the server message, or the default error text when
		// that message is null or blank.
		default:
			String defaultMessage = this.getString(R.string.deafult_error_msg);
			message = AppUtils.isNullOrBlank(message) ? defaultMessage : message;
			AppUtils.showMessage(this,message);
			break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// Home closes this screen; control falls through to default and then to the superclass.
		case android.R.id.home:
			this.finish();
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the session's promotions cache when this screen is destroyed.
		AppSession.getInstance().setPromotionsCache(null);
	};

	@Override
	public void onResultCode(int pageNumber) {
		// The page is stored before the request, so the response reloads the existing fragment
		// rather than replacing it.
		this.pageNo = pageNumber;
		if(this.isExpired) {
			PromoClient promoClient = new PromoClient(this);
			promoClient.fetchExpiredPromotions(false,pageNumber);
		} else {
			PromoClient promoClient = new PromoClient(this);
			promoClient.fetchPromotions(categoryName, false,pageNumber);
		}
	}

}
