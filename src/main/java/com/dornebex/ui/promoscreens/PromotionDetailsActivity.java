/*
 * Shows one promotion, picked by position from the session's featured or live list, and handles
 * what a user can do with it: enter through a sliding panel, share to earn tickets, claim a prize,
 * and view their tickets or the winners. onCreate resolves the promotion, binds the views,
 * requests the user's tickets and sets which buttons show from the winner, expired or live state.
 * The four network result callbacks pass their data to handleResult, which stores tickets in the
 * shared AppSession and refreshes the ticket count label. An earning share chosen in
 * onTargetChosen records pendingShareMessage. When that share finishes (activity result 101, or a
 * "share" success callback), the message is sent to generate a ticket, and handleResult clears it
 * after any result.
 */
package com.dornebex.ui.promoscreens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dornebex.AppSession;
import com.dornebex.R;
import com.dornebex.DorneBexApp;
import com.dornebex.models.PromotionsModel;
import com.dornebex.models.RaffleModel;
import com.dornebex.net.PromoClient;
import com.dornebex.net.PromotionRequestType;
import com.dornebex.net.ResponseStatus;
import com.dornebex.net.callback.RaffleCallback;
import com.dornebex.net.callback.RaffleListCallback;
import com.dornebex.net.callback.StatusCallback;
import com.dornebex.raffle.RaffleIdsCallback;
import com.dornebex.raffle.ShippingClaimHelper;
import com.dornebex.socialnetworking.FacebookController;
import com.dornebex.socialnetworking.PendingAction;
import com.dornebex.socialnetworking.ShareHelper;
import com.dornebex.socialnetworking.ShareResultListener;
import com.dornebex.socialnetworking.ShareTargetListener;
import com.dornebex.socialnetworking.ShareType;
import com.dornebex.ui.DashboardActivity;
import com.dornebex.ui.dialog.LoadingDialog;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.Logger;
import com.dornebex.utils.Preferences;
import com.dornebex.utils.TypefaceSpan;
import com.dornebex.utils.image.ImageLoadCallback;
import com.dornebex.utils.image.ImageLoader;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

// ACTIVITY: PromotionDetailsActivity
public class PromotionDetailsActivity extends SherlockFragmentActivity implements View.OnClickListener, RaffleCallback,
		RaffleListCallback, StatusCallback, RaffleIdsCallback, ShareResultListener, ShareTargetListener, ImageLoadCallback {

	private final String logTag = this.getClass().getSimpleName();

	/**
	 * Index into AppSession's featured or live promotion list. It is chosen by isFeatured,
	 * restored from saved state and passed to the ticket and friend screens.
	 */
	private int promotionsPosition = 0;

	private boolean isExpired = false;

	private DorneBexApp app;

	private TextView 		titleTextView,
							descTextView,
							ticketsCountTextView,
							expiryTextView,
							oddsTextView,
							inviteDescTextView;

	private Button 			claimButton,
							productInfoButton,
							winnersButton,
							enterButton,
							selectButton,
							shareInviteButton,
							shareButton,
							loveButton,
							commentsButton;

	private ImageView 		imageView,
							closeImageView,
							labelImageView;

	private ImageLoader 	imageLoader;

	private FrameLayout 	closeFrame;

	private RelativeLayout 	slideLayout;

	PromotionsModel 		promotion;

	private View 			topIndicatorLine = null;

	/**
	 * slideShown tracks whether the entry panel is visible and flips on every toggle in onClick;
	 * isFeatured selects which session list promotionsPosition indexes.
	 */
	private boolean 		slideShown = false, isFeatured = false;

	/**
	 * Shown only on the free-claim path in onClick and cleared by dismissProgress.
	 */
	private LoadingDialog 	progressDialog;

	FacebookController 		facebookController;

	/**
	 * Empty means no ticket should be generated. onTargetChosen sets it only for EARN_RAFFLE
	 * shares, and handleResult resets it after every result.
	 */
	private String 			pendingShareMessage = "";

	/**
	 * Set by onBitmapLoaded once the promotion image has arrived; generic share targets need it
	 * because they share the image view's drawing cache.
	 */
	private boolean 		bitmapReady = false;

	/**
	 * Created on the thread that constructs the activity, so the delayed runnable posted by
	 * scheduleDelayedUpdate runs on that thread's looper.
	 */
	private Handler 		handler		= new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotions_details);

		// get screen parameters
		if (getIntent() != null && getIntent().getExtras() != null) {
			promotionsPosition = getIntent().getExtras().getInt("promotions_position", 0);
			isExpired = getIntent().getExtras().getBoolean("isExpired", false);
			isFeatured = getIntent().getExtras().getBoolean("isFeatured", false);
		}

		// Saved state is read after the extras, so after a recreation its values override whatever
		// the launching intent carried.
		if (savedInstanceState != null) {
			promotionsPosition = savedInstanceState.getInt("promotions_position", 0);
			isExpired = savedInstanceState.getBoolean("isExpired", false);
			isFeatured = savedInstanceState.getBoolean("isFeatured", false);
		}

		// finish() does not end onCreate, so setup goes on; with promotion left null, the
		// promotion != null block below skips all data binding and requests.
		if (isFeatured) {
			if (!AppSession.getInstance().isFeaturedEmpty()) {
				// get corresponding / targeted promotion item
				promotion = AppSession.getInstance().getFeaturedPromotions().get(promotionsPosition);
			} else {
				// if no promotion item is found, finish this screen
				finish();
			}
		} else {
			if (!AppSession.getInstance().isLiveEmpty()) {
				// get corresponding / targeted promotion item
				promotion = AppSession.getInstance().getLivePromotions().get(promotionsPosition);
			} else {
				// if no promotion item is found, finish this screen
				finish();
			}
		}

		// retrieve app instance
		app = (DorneBexApp) getApplication();

		// setup action bar
		setupActionBar();

		// initialize facebook api utility class
		facebookController = new FacebookController(this, this);
		// Receives the saved bundle so the controller can restore what it wrote in
		// onSaveInstanceState.
		facebookController.onCreate(this, savedInstanceState);

		// add observer for image loader utility
		imageLoader = AppUtils.createImageLoader(this);
		// Registers this activity so onBitmapLoaded can flip bitmapReady when the image arrives.
		imageLoader.setLoadCallback(this);

		// bind layout controls for later use
		slideLayout = (RelativeLayout) findViewById(R.id.slideLayout);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		expiryTextView = (TextView) findViewById(R.id.expiryingTextView);
		oddsTextView = (TextView) findViewById(R.id.oddsTextView);
		ticketsCountTextView = (TextView) findViewById(R.id.ticketsCountTextView);
		descTextView = (TextView) findViewById(R.id.descDetailsTextView);
		inviteDescTextView = (TextView) findViewById(R.id.inviteDescTxtView);
		descTextView.setMovementMethod(new ScrollingMovementMethod());
		topIndicatorLine = findViewById(R.id.topIndicatorLine);
		enterButton = (Button) findViewById(R.id.enterBtn);
		claimButton = (Button) findViewById(R.id.claimBtn);
		winnersButton = (Button) findViewById(R.id.winnersBtn);
		productInfoButton = (Button) findViewById(R.id.productInfoBtn);
		selectButton = (Button) findViewById(R.id.selectBtn);
		shareInviteButton = (Button) findViewById(R.id.shareInviteBtn);
		shareButton = (Button) findViewById(R.id.shareBtn);
		loveButton = (Button) findViewById(R.id.loveBtn);
		commentsButton = (Button) findViewById(R.id.commentsBtn);

		shareButton.setSelected(true);
		loveButton.setSelected(true);
		commentsButton.setSelected(true);

		closeFrame = (FrameLayout) findViewById(R.id.closeFrameLayout);
		closeFrame.setOnClickListener(this);

		imageView = (ImageView) findViewById(R.id.imageview);
		closeImageView = (ImageView) findViewById(R.id.closeImageView);
		labelImageView = (ImageView) findViewById(R.id.labelImageView);

		// Set font type
		enterButton.setTypeface(app.getTypeface());
		claimButton.setTypeface(app.getTypeface());
		winnersButton.setTypeface(app.getTypeface());
		productInfoButton.setTypeface(app.getTypeface());
		inviteDescTextView.setTypeface(app.getTypeface());

		ticketsCountTextView.setTypeface(app.getTypeface());

		selectButton.setText(Html.fromHtml(getString(R.string.select_friend_msg)));
		shareInviteButton.setText(Html.fromHtml(getString(R.string.invite_friend_msg)));

		// set on click listeners
		ticketsCountTextView.setOnClickListener(this);
		selectButton.setOnClickListener(this);
		shareInviteButton.setOnClickListener(this);
		enterButton.setOnClickListener(this);
		claimButton.setOnClickListener(this);
		productInfoButton.setOnClickListener(this);
		winnersButton.setOnClickListener(this);
		closeImageView.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		loveButton.setOnClickListener(this);
		commentsButton.setOnClickListener(this);

		if (promotion != null) {

			// the opened promotion's category is the selected one (read by the claim's RaffleIdCollector)
			Preferences.getInstance(this).setSelectedCategoryId(promotion.getCategoryId());

			// request promotion tickets
			new PromoClient(this).requestTickets(promotion.getId(), false);

			// initialize components based on data and states
			if (promotion.isWinner()) {
				enterButton.setVisibility(View.GONE);
				claimButton.setVisibility(View.VISIBLE);
				winnersButton.setVisibility(View.VISIBLE);
				setActionBarTitle(getString(R.string.expired));
				labelImageView.setVisibility(View.VISIBLE);
				topIndicatorLine.setBackgroundColor(getResources().getColor(R.color.promotions_border_green_3));
			}
			else if (promotion.getStatus().compareToIgnoreCase("expired") == 0) {
				claimButton.setVisibility(View.GONE);
				enterButton.setVisibility(View.GONE);
				winnersButton.setVisibility(View.VISIBLE);
				setActionBarTitle(getString(R.string.expired));
				labelImageView.setVisibility(View.GONE);
				topIndicatorLine.setBackgroundColor(getResources().getColor(R.color.promotions_border_red_3));
			}
			else {
				claimButton.setVisibility(View.GONE);
				winnersButton.setVisibility(View.GONE);
				enterButton.setVisibility(View.VISIBLE);
				setActionBarTitle(promotion.getStatusLabel());
				labelImageView.setVisibility(View.GONE);
				topIndicatorLine.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}

			// check state of product info button
			if (promotion.getProductUrl() != null && promotion.getProductUrl().compareTo("") != 0) {
				productInfoButton.setVisibility(View.VISIBLE);
			} else {
				productInfoButton.setVisibility(View.GONE);
			}

			// set view data values
			titleTextView.setText(promotion.getTitle());
			String desc = getString(R.string.promotion) + ": #"+promotion.getId()+"\n\n" + promotion.getDescription();
			descTextView.setText(desc);
			expiryTextView.setText("" + getString(R.string.end_text) + " " + promotion.getEndDate() + "(PST)");
			ticketsCountTextView.setText(getString(R.string.my_tickets) + " " + promotion.getTicketCount());

			// calculate and set odds score value
			int ticketCount = promotion.getTicketCount();
			int totalTickets = promotion.getTotalTickets();
			// Odds are the user's share of all tickets in basis points, truncated by the int cast:
			// 3 tickets out of 200 gives 0.015 × 10000 = 150.
			int oddsScore = (int) ((((double) ticketCount) / totalTickets) * 10000);
			oddsTextView.setText("" + getString(R.string.odds_score) + " " + oddsScore);

			// set image
			String imageUrlString = promotion.getImageUrl();
			if (!AppUtils.isNullOrBlank(imageUrlString)) {
				imageLoader.loadImage(imageUrlString, imageView, R.drawable.placeholder_big, getResources().getDimension(R.dimen.promo_full_img_width), getResources().getDimension(R.dimen.promo_full_img_width));
			} else {
				Drawable bannerDrawable = getResources().getDrawable(R.drawable.placeholder_big);
				imageView.setImageDrawable(bannerDrawable);
			}

			// post delayed runnable for this screen
			scheduleDelayedUpdate();
		}

	}

	private void scheduleDelayedUpdate() {
		// Posts a single runnable 500 ms later on the activity's handler.
		handler.postDelayed(new PromotionShareRunnable(this), 500);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// facbook operation
		facebookController.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// facebook operation
		facebookController.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home: // Android home
			Intent intent = new Intent(PromotionDetailsActivity.this, DashboardActivity.class);
			// CLEAR_TOP brings back an existing dashboard instance and removes the activities
			// above it, and this screen finishes as well.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the ones onCreate reads, so a recreated screen resolves the same
		// promotion from the same list.
		outState.putInt("promotions_position", promotionsPosition);
		outState.putBoolean("isExpired", isExpired);
		outState.putBoolean("isFeatured", isFeatured);
		facebookController.onSaveInstanceState(outState);
	}

	/**
	 * setup action bar
	 */
	private void setupActionBar() {

		// action bar init and style
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setLogo(R.drawable.app_logo);
		actionBar.show();

	}

	/**
	 * custom typeface applied to action bar title
	 * @param title
	 */
	private void setActionBarTitle(String title) {

		SpannableString s = new SpannableString(title);
		// The span covers the whole title, so every character uses the app typeface.
		s.setSpan(new TypefaceSpan(app.getTypeface()), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(s);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops image requests tied to this screen and empties the loader's cache before the views
		// go away.
		imageLoader.cancelRequests();
		imageLoader.clearCache();

		// The session ticket lists filled while this screen was open (GET_TICKET and
		// GET_WINNER_TICKETS) are cleared with it.
		AppSession.getInstance().setTickets(null);
		AppSession.getInstance().setWinnerTickets(null);

		// facebook operation
		facebookController.onDestroy();
	}

	@SuppressLint("DefaultLocale") @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// handle passed results
		facebookController.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 100 is the friend selector. The count is re-read from the session ticket list,
		// and an empty list leaves the label unchanged.
		case 100:
			// set tickets count
			if (!AppSession.getInstance().isTicketsEmpty()) {
				String s = getString(R.string.my_tickets) + " " + String.valueOf(AppSession.getInstance().getTickets().size());
				ticketsCountTextView.setText(s);
			}
			break;
		// Request 101 is the share intent started in onShareIntentReady; without a pending message
		// nothing is generated.
		case 101:
			if (!AppUtils.isNullOrBlank(pendingShareMessage)) {
				// pendingShareMessage holds the target label in upper case, so the twitter key is
				// upper-cased before matching. Those targets earn a ticket only on RESULT_OK,
				// while other targets earn one whatever the result code.
				if (pendingShareMessage.contains(getString(R.string.meta_twitter).toUpperCase()) || pendingShareMessage.contains(getString(R.string.meta_googleplus))) {
					if (resultCode == Activity.RESULT_OK) {
						new PromoClient(this).generateTicket(pendingShareMessage, promotion.getId());
					}
				} else {
					new PromoClient(this).generateTicket(pendingShareMessage, promotion.getId());
				}
			}
			break;
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.selectBtn:
			// initiates friend-selector intent
			final Intent intent = new Intent(this, FriendSelectorActivity.class);
			intent.putExtra("promotions_position", promotionsPosition);
			intent.putExtra("isFeatured", isFeatured);
			// Result code 100 is handled in onActivityResult to refresh the ticket count.
			startActivityForResult(intent, 100);
			break;
		case R.id.shareInviteBtn:
			// The chosen target comes back through onTargetChosen, where EARN_RAFFLE is the only
			// type that records a pending message.
			ShareHelper.showShareChooser(this, this, shareInviteButton, ShareType.EARN_RAFFLE);
			break;
		case R.id.loveBtn:
			facebookController.postOpenGraph(this, promotion.getImageUrl(), promotion.getTitle(), getString(R.string.reward_promo_desc), "promotion", "dornebex_app:promotion", "dornebex_app:love");
			break;
		case R.id.commentsBtn:
			facebookController.showCommentsPlugin(this, promotion.getImageUrl(), promotion.getTitle(), getString(R.string.reward_promo_desc), "", "dornebex_app:promotion");
			break;
		case R.id.shareBtn:
			// ShareType.SHARE leaves pendingShareMessage untouched, so this share alone does not
			// generate a ticket.
			ShareHelper.showShareChooser(this, this, shareButton, ShareType.SHARE);
			break;
		case R.id.ticketsCountTextView:
			final Intent myTicketsIntent = new Intent(this, TicketListActivity.class);
			myTicketsIntent.putExtra("tickets_type", getString(R.string.my_tickets));
			myTicketsIntent.putExtra("promotions_position", promotionsPosition);
			myTicketsIntent.putExtra("isFeatured", isFeatured);
			startActivity(myTicketsIntent);
			break;
		case R.id.winnersBtn:
			final Intent winnersIntent = new Intent(this, TicketListActivity.class);
			winnersIntent.putExtra("tickets_type", getString(R.string.winning_tickets));
			winnersIntent.putExtra("promotions_position", promotionsPosition);
			winnersIntent.putExtra("isFeatured", isFeatured);
			startActivity(winnersIntent);
			break;
		case R.id.claimBtn:

			//check for claim timer
			if (promotion.getClaimDelay() > 0) {
				AppUtils.showMessage(this, getString(R.string.claim_timeout_msg));
			} else if (!promotion.isCouponBased() && (promotion.getPrice().compareTo("") == 0 || promotion.getPrice().compareTo("0.00") == 0)) {

				// show loading dialog
				progressDialog = AppUtils.showLoadingDialog(this, "", getString(R.string.loading_msg));
				// request winner tickets
				new PromoClient(this).requestWinnerTickets(promotion.getId(), false);
			} else {

				// request reward winner
				new PromoClient(this).requestRewardWinner(promotion.getId(), true);
			}
			break;
		case R.id.productInfoBtn:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promotion.getProductUrl())));
			break;
		case R.id.enterBtn:
		case R.id.closeFrameLayout:
		case R.id.closeImageView:

			// toggle layout slider
			if (!slideShown) {
				// show slider - down to up
				TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
				animation.setDuration(500);
				slideLayout.setAnimation(animation);
				animation.start();
				slideLayout.setVisibility(View.VISIBLE);
			} else {
				// hide slider - up to down
				TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
				animation.setDuration(500);
				slideLayout.setAnimation(animation);
				animation.start();
				slideLayout.setVisibility(View.GONE);
			}
			slideShown = !slideShown;
			break;
		}

	}

	/**
	 * dismiss loading dialog
	 */
	private void dismissProgress() {
		try {
			// Dismisses only a dialog that is still showing on an activity that is not finishing,
			// then drops the reference so repeat calls do nothing.
			if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			// Appending "" turns a null exception message into the text "null" instead of passing
			// null to the logger.
			Logger.logError(logTag, e.getMessage() + "");
		}
	}

	/**
	 * callback with the result of fetching the promotion's tickets
	 * @param tickets
	 * @param responseMessage
	 */
	@Override
	public void onRafflesLoaded(ResponseStatus status, List<RaffleModel> tickets, String responseMessage) {		
		handleResult(status, null, tickets, responseMessage, PromotionRequestType.GET_TICKET);
	}

	/**
	 * callback with the result of generating a ticket for a shared promotion
	 * @param raffle
	 * @param responseMessage
	 */
	@Override
	public void onResult(ResponseStatus status, RaffleModel raffle, String responseMessage) {
		handleResult(status, raffle, null, responseMessage, PromotionRequestType.EARN_TICKETS);
	}

	/**
	 * callback with the result of fetching the winner tickets
	 * @param tickets
	 * @param responseMessage
	 */
	@Override
	public void onWinnerRafflesLoaded(ResponseStatus status, List<RaffleModel> tickets, String responseMessage) {
		handleResult(status, null, tickets, responseMessage, PromotionRequestType.GET_WINNER_TICKETS);
	}

	/**
	 * callback with the result of the reward winner request
	 * @param responseMessage
	 */
	@Override
	public void onStatus(ResponseStatus status, String responseMessage) {
		handleResult(status, null, null, responseMessage, PromotionRequestType.GET_REWARD_WINNER);
	}

	@Override
	public void onRaffleIdsCollected(List<String> raffleIds, String joinedIds) {

		// dismiss progress dialog
		dismissProgress();

		// open the shipping claim when winning ids are available
		if (raffleIds != null && !raffleIds.isEmpty()) {
			// The dialog is dismissed first in every case; the shipping claim opens only when at
			// least one id came back, and it gets the joined ids with the promotion's id and
			// title.
			ShippingClaimHelper.openPromotionShipping(this, joinedIds, promotion.getId(), promotion.getTitle());
		}

	}

	/**
	 * handles a request result by its status and request type
	 * @param status
	 * @param raffle
	 * @param raffles
	 * @param responseMessage
	 * @param requestType
	 */
	private void handleResult(ResponseStatus status, RaffleModel raffle, List<RaffleModel> raffles, String responseMessage, PromotionRequestType requestType) {

		// Failures and an empty winner list dismiss the progress dialog here. Otherwise the
		// winner-ticket path dismisses it later in onRaffleIdsCollected.
		switch (status) {
		case RESPONSE_SUCCESS:

			switch (requestType) {
			case GET_REWARD_WINNER:
				// Without a server message, the $KEY_JC_AMOUNT$ placeholder is replaced by the
				// price with a dollar sign and a credit label, e.g. price "5.00" becomes "$5.00"
				// plus the label; quoteReplacement keeps the "$" from being read as a group
				// reference.
				final String message = AppUtils.isNullOrBlank(responseMessage)? getString(R.string.claim_prize_msg).replaceAll("\\$KEY_JC_AMOUNT\\$", Matcher.quoteReplacement("$"+promotion.getPrice()+" JunoCredits")) : responseMessage;
				ShippingClaimHelper.showDialog(this, message, R.drawable.popup_credit);
				break;
			case GET_TICKET:
				// set ticket to manager
				if (raffles != null) {
					// A null list leaves the stored tickets as they were.
					AppSession.getInstance().setTickets(raffles);
				}
				break;
			case GET_WINNER_TICKETS:
				// process if tickets availbale
				if (raffles != null && !raffles.isEmpty()) {
					AppSession.getInstance().setWinnerTickets(raffles);
					// fetchRaffleIds reports back through onRaffleIdsCollected, which dismisses
					// the loading dialog, so the dialog stays up until then.
					ShippingClaimHelper.fetchRaffleIds(this, this);
				} else {
					dismissProgress();
				}
				break;
			case EARN_TICKETS:

				// set ticket to manager
				if (raffle != null) {
					raffle.setPendingShareMessage(pendingShareMessage);
					AppSession.getInstance().addTicket(raffle);
					final int ticketCount = AppSession.getInstance().getTickets().size();
					final String s = getString(R.string.my_tickets) + " " + String.valueOf(ticketCount);
					ticketsCountTextView.setText(s);
					promotion.setTicketCount(ticketCount);
				}

				// Shown even when no ticket came back.
				ShippingClaimHelper.showDefaultDialog(this);
				break;
			default:
				break;
			}
			break;
		// Any non-success status closes the dialog and shows the server message, or the default
		// error text when that message is blank.
		default:
			// dismiss progress dialog
			dismissProgress();

			// show error message
			String errorMessage = getString(R.string.deafult_error_msg);
			AppUtils.showMessage(this, AppUtils.isNullOrBlank(responseMessage) ? errorMessage : responseMessage);
			break;
		}

		// Reset after every result, success or failure, including the ticket load started in
		// onCreate.
		pendingShareMessage = "";
	}

	@Override
	public void onTargetChosen(ResolveInfo info, ShareType shareType) {

		// process on intent info
		if (info != null) {

			// save pending message with target app name and share type
			if (shareType == ShareType.EARN_RAFFLE) {
				// The target's label is upper-cased with the default locale and put in brackets,
				// e.g. a target labelled "Mail" gives the share_1 text followed by "(MAIL)".
				pendingShareMessage = getString(R.string.share_1) + "(" + info.loadLabel(getPackageManager()).toString().toUpperCase(Locale.getDefault()) + ")";
			}

			// if target share is facebook
			if (info.activityInfo.packageName.contains(getString(R.string.meta_fb))) {

				String shareMessage = getString(R.string.share_promo_msg).replaceAll("\\$KEY_PROMOTION_NAME\\$", Matcher.quoteReplacement(promotion.getTitle()));
				facebookController.postShare(this, promotion.getImageUrl(), promotion.getTitle(), shareMessage, Preferences.getInstance(this).getInviterUrl(""));

			} else if (info.activityInfo.packageName.contains(getString(R.string.meta_twitter)) || info.activityInfo.packageName.contains(getString(R.string.meta_whatsapp))) {
				// sharing on twitter, whatsapp
				String shareMessage = getString(R.string.share_promo_msg_tw).replaceAll("\\$KEY_PROMOTION_NAME\\$", Matcher.quoteReplacement(promotion.getTitle()));
				ShareHelper.shareLinkViaTarget(info, this, Preferences.getInstance(this).getInviterUrl(""), shareMessage);
			} else if (info.activityInfo.packageName.contains(getString(R.string.meta_skype))) {

				// sharing on skype
				String shareMessage = getString(R.string.share_promo_msg).replaceAll("\\$KEY_PROMOTION_NAME\\$", Matcher.quoteReplacement(promotion.getTitle()));
				ShareHelper.shareTextViaTarget(info, this, Preferences.getInstance(this).getInviterUrl(""), shareMessage, getString(R.string.share_promo_title), promotion.getImageUrl());

			} else {

				// sharing on other
				String shareMessage = getString(R.string.share_promo_msg).replaceAll("\\$KEY_PROMOTION_NAME\\$", Matcher.quoteReplacement(promotion.getTitle()));
				// Generic targets share the displayed image, so they need the bitmap to have
				// loaded; until then only a message is shown.
				if (bitmapReady) {

					// Enabling the drawing cache lets getDrawingCache return the image view's
					// current rendering as a bitmap.
					imageView.setDrawingCacheEnabled(true);
					Bitmap image = imageView.getDrawingCache();
					ShareHelper.shareImageViaTarget(info, this, Preferences.getInstance(this).getInviterUrl(""), shareMessage, getString(R.string.share_promo_title), image, promotion.getTitle(), this);

				} else {
					AppUtils.showMessage(this, getString(R.string.promo_image_downloaded));
				}
			}
		}

	}

	@Override
	public void onShareIntentReady(Intent shareIntent, Uri image) {
		// The prepared image Uri is attached as the stream; code 101 sends the result to
		// onActivityResult, which generates the earned ticket.
		shareIntent.putExtra(Intent.EXTRA_STREAM, image);
		startActivityForResult(shareIntent, 101);
	}

	@Override
	public void setPendingAction(PendingAction pendingAction) {
		// Each pending action from the controller opens the matching dialog with the same
		// arguments as the love, Facebook share and comments paths.
		switch (pendingAction) {
		case POST_OPEN_GRAPH:

			facebookController.presentOpenGraphDialog(this, promotion.getImageUrl(), promotion.getTitle(), getString(R.string.reward_promo_desc), "promotion", "dornebex_app:promotion", "dornebex_app:love");

			break;
		case POST_STATUS:

			String shareMessage = getString(R.string.share_promo_msg).replaceAll("\\$KEY_PROMOTION_NAME\\$", Matcher.quoteReplacement(promotion.getTitle()));
			facebookController.presentShareDialog(this, promotion.getImageUrl(), promotion.getTitle(), shareMessage, Preferences.getInstance(this).getInviterUrl(""));

			break;
		case READ_GRAPH_OBJECT:

			facebookController.presentCommentsPlugin(this, promotion.getImageUrl(), promotion.getTitle(), getString(R.string.reward_promo_desc), "", "dornebex_app:promotion");

			break;
		default:
			break;
		}
	}

	@Override
	public void showError(String message) {
		AppUtils.showMessage(this, message);
	}

	@Override
	public void onUserProfileLoaded(String gender, String dateFormat) {
		// nothing to do on this screen
	}

	@Override
	public void showSuccess(String message, String type) {

		// A success of type "share" (case ignored) with a pending message generates a ticket
		// instead of showing the message; every other success only shows the message.
		if (type.compareToIgnoreCase("share") == 0 && !AppUtils.isNullOrBlank(pendingShareMessage)) {
			new PromoClient(this).generateTicket(pendingShareMessage, promotion.getId());
		} else {
			AppUtils.showMessage(this, message);
		}

	}

	@Override
	public void showCommentCount(String commentCount) {
		// The count string from the controller is shown as it arrives, followed by the comments
		// label.
		commentsButton.setText(commentCount + " " + getString(R.string.comments));
	}

	@Override
	public void onBitmapLoaded(Bitmap image) {
		bitmapReady = true;
	}

}
