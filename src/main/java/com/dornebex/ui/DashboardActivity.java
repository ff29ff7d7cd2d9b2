/*
 * The activity hosts a navigation drawer of seven tabs, and picking one either swaps a fragment
 * into the content frame, opens another screen, or asks the user to confirm sign-out. It also
 * receives results from PromoApi and PromoClient, which are constructed with this activity.
 * Category, featured-promotion and redemption results go through handleResult, which caches them
 * in AppSession and tells the raffles or instant-codes fragment to redraw. Paged reward-code
 * results set totalPages and refresh the ticket list. Paging state (pageNo, totalPages) and the
 * pending ticketPosition are shared by selectTab, onResultCode, onBundleReady and the callbacks,
 * and selectTab resets paging before any fetch.
 */
package com.dornebex.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dornebex.AppSession;
import com.dornebex.R;
import com.dornebex.DorneBexApp;
import com.dornebex.adapters.DrawerListAdapter;
import com.dornebex.net.PromoApi;
import com.dornebex.net.PromoClient;
import com.dornebex.net.PromotionRequestType;
import com.dornebex.net.ResponseStatus;
import com.dornebex.net.callback.ItemListCallback;
import com.dornebex.net.callback.MessageCallback;
import com.dornebex.net.callback.PromotionsCallback;
import com.dornebex.net.callback.RafflePagedCallback;
import com.dornebex.raffle.IntCallback;
import com.dornebex.raffle.ShippingClaimHelper;
import com.dornebex.models.CodeRewardModel;
import com.dornebex.models.DrawerItemModel;
import com.dornebex.models.Promotion;
import com.dornebex.models.PromotionsModel;
import com.dornebex.models.RaffleModel;
import com.dornebex.ui.promotions.EarnRewardsFragment;
import com.dornebex.ui.promotions.RafflesCategoryFragment;
import com.dornebex.ui.promotions.RewardsFragment;
import com.dornebex.ui.promotions.TicketListFragment;
import com.dornebex.ui.promotions.WebViewFragment;
import com.dornebex.ui.promoscreens.PromotionsListActivity;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.BundleCallback;
import com.dornebex.utils.CategoryType;
import com.dornebex.utils.Preferences;
import com.dornebex.utils.TypefaceSpan;
import com.dornebex.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DashboardActivity extends SherlockFragmentActivity implements RafflePagedCallback, MessageCallback, PromotionsCallback, ItemListCallback, IntCallback, BundleCallback {

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    String appTitle;
    private String currentTitle;
    /**
     * Index into tabs of the tab currently shown. Position 0 is the raffles tab, and
     * onCreateOptionsMenu reads this to decide menu visibility.
     */
    private int selectedTab = 0;
    private RelativeLayout drawerPanel;
    private DrawerListAdapter tabAdapter;
    List<DrawerItemModel> tabs;
    DorneBexApp app;
    private ImageView profileImage;
    private TextView nameView;
    private TextView locationView;
    private TextView versionView;
    private ImageLoader imageLoader;
    /**
     * Page of instant reward codes last requested. It is 0 after selectTab and is changed only by
     * onResultCode.
     */
    private int pageNo;
    /**
     * Page count for the instant reward codes, computed in onPageItems from the first page's
     * response only.
     */
    private int totalPages;
    /**
     * List index of a code whose redemption is in flight, or -1 when none is pending.
     */
    private int ticketPosition = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dashboard_view);
        app = (DorneBexApp) getApplication();
        setupActionBar();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerPanel = (RelativeLayout) findViewById(R.id.slidingDrawer);

        // Both titles start as the app name, and currentTitle is replaced whenever a non-wallet
        // tab is selected.
        appTitle = currentTitle = getString(R.string.app_name);

        //Shadow for sliding drawer
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // set up tabs
        tabs = new ArrayList<DrawerItemModel>();

        // List order fixes the drawer positions, so position 0 is the default tab. selectTab
        // switches on the tab id, not the position, so reordering entries does not change what
        // each one does.
        tabs.add(new DrawerItemModel("GET IN IT", "raffles_icon_", R.id.tab_raffle));
        tabs.add(new DrawerItemModel("EARN REWARDS", "rewards_icon_", R.id.tab_earn_rewards));
        tabs.add(new DrawerItemModel("INSTANT REWARD CODES", "instant_icon_", R.id.tab_instant_reward_codes));
        tabs.add(new DrawerItemModel("WALLET", "wallet_icon_", R.id.tab_wallet));
        tabs.add(new DrawerItemModel("LAUNCH", "launch_icon_", R.id.tab_launch));
        tabs.add(new DrawerItemModel("HISTORY", "history_icon_", R.id.tab_history));
        // SIGN OUT has no case of its own in selectTab and is handled by the switch's default
        // branch.
        tabs.add(new DrawerItemModel("SIGN OUT", "signout_icon_", R.id.tab_signout));

        tabAdapter = new DrawerListAdapter(tabs, this, app.getTypeface());
        // set up the drawer's list view with items
        drawerList.setAdapter(tabAdapter);

        // The toggle is registered as the drawer listener below. onPostCreate and
        // onConfigurationChanged keep its icon in step with the drawer state.
        drawerToggle = new DashboardDrawerToggle(
                this, this, drawerLayout, R.drawable.ic_navigation_drawer, R.string.drawer_open, R.string.drawer_close);

        // set up the drawer's click listener
        drawerList.setOnItemClickListener(new DashboardItemClickListener(this));

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);

        imageLoader = AppUtils.createImageLoader(this);

        versionView = (TextView) findViewById(R.id.versionTextView);
        versionView.setTypeface(app.getTypeface());

        profileImage = (ImageView) findViewById(R.id.profileImageView);
        // Preferences getters take a fallback value. With an empty photo URL the placeholder
        // drawable stays, and the image is sized to a square of profile_icon_size pixels.
        imageLoader.displayImage(Preferences.getInstance(this).getPhotoUrl(""), profileImage, R.drawable.photo_icon, getResources().getDimensionPixelSize(R.dimen.profile_icon_size), getResources().getDimensionPixelSize(R.dimen.profile_icon_size));

        nameView = (TextView) findViewById(R.id.nameTxtView);
        locationView = (TextView) findViewById(R.id.locationTxtView);

        // Shows "First Last". With both names missing, the view shows a single space.
        nameView.setText(new StringBuilder(String.valueOf(Preferences.getInstance(this).getFirstName(""))).append(" ").append(Preferences.getInstance(this).getLastName("")).toString());
        // For example, city "Austin" and state "TX" give "Austin, TX", while missing values leave
        // just ", ".
        locationView.setText(new StringBuilder(String.valueOf(Preferences.getInstance(this).getCity(""))).append(", ").append(Preferences.getInstance(this).getState("")).toString());

        // If the package lookup fails, the version view keeps whatever text the layout gave it.
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pinfo.versionName;
            versionView.setText(new StringBuilder(getString(R.string.version_msg)).append(" ").append(versionName).toString());
        } catch (PackageManager.NameNotFoundException e) {
            //ignore
        }


        // Only on a fresh start is tab 0 selected. After recreation, the fragment manager restores
        // the content fragment, and selecting again would replace it and refetch.
        if (savedInstanceState == null) {
            selectTab(selectedTab);
        }

        // Called with the app's key and the stored user id, or "-1" when no id is stored.
        com.aarki.a.a(this, app.getAarkiKey(), Preferences.getInstance(this).getUserId("-1"));
    }

    private void setupActionBar() {
        final ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayUseLogoEnabled(true);
        ab.setLogo(R.drawable.app_logo);
        ab.show();
    }

    /* Shows the content of the drawer tab at the given position */
    final void selectTab(int position) {
        // update the main content by replacing fragments
        Bundle args;

        // position must be a valid index into tabs (0 to 6), or get throws.
        final DrawerItemModel tab = tabs.get(position);
        // clear cached tickets and paging
        AppSession.getInstance().setTickets(null);
        AppSession.getInstance().setRewardCodes(null);
        totalPages = 0;
        pageNo = 0;
        // Content tabs replace whatever fragment sits in content_frame. The tags given here are
        // how refreshRaffles, refreshInstantRewardCodes, onActivityResult and onBackPressed find
        // the fragment later.
        switch (tab.getTabId()) {
            case R.id.tab_instant_reward_codes:
                FragmentTransaction instantTransaction = getSupportFragmentManager().beginTransaction();
                final TicketListFragment frag = new TicketListFragment();
                args = new Bundle();
                args.putSerializable("history_type", CategoryType.INSTANT_REWARD_CODES);
                args.putInt("page_no", pageNo);
                args.putInt("total_pages", totalPages);
                args.putBoolean("attachClickListener", true);

                frag.setArguments(args);
                // Tagged with the instant_reward_codes string resource, the same key
                // refreshInstantRewardCodes looks up when results arrive.
                instantTransaction.replace(R.id.content_frame, frag, getString(R.string.instant_reward_codes));
                instantTransaction.commit();
                // The fetch starts after the fragment is committed, with refresh false and pageNo
                // 0, so it is sent only when the session reports that codes are needed.
                loadRewardCodes(false, pageNo);
                break;
            case R.id.tab_raffle:
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, new RafflesCategoryFragment(), "raffles_frag");
                ft.commit();
                break;
            case R.id.tab_earn_rewards:
                FragmentTransaction earnt = getSupportFragmentManager().beginTransaction();
                earnt.replace(R.id.content_frame, new EarnRewardsFragment(), "earn_rewards_frag");
                earnt.commit();
                break;
            case R.id.tab_history:
                FragmentTransaction historyt = getSupportFragmentManager().beginTransaction();
                historyt.replace(R.id.content_frame, new RewardsFragment(), "history_frag");
                historyt.commit();
                break;
            case R.id.tab_launch:
                FragmentTransaction launcht = getSupportFragmentManager().beginTransaction();
                Fragment launchFragment = new WebViewFragment();
                Bundle bundle = new Bundle();
                // The isLaunchMode flag is passed to WebViewFragment through its arguments.
                bundle.putBoolean("isLaunchMode", true);
                launchFragment.setArguments(bundle);

                launcht.replace(R.id.content_frame, launchFragment, "launch_frag");
                launcht.commit();
                break;
            case R.id.tab_wallet:
                // Wallet opens a separate screen and leaves the current content fragment in place.
                AppUtils.launchMainScreen(this);
                break;
            default:
                // Reached by SIGN OUT and by any tab id without its own case.
                AppUtils.confirmSignOut(this);
                break;
        }

        // Wallet is skipped so the highlighted drawer row and the title stay on the tab whose
        // fragment is still showing.
        if (tab.getTabId() != R.id.tab_wallet) {

            selectedTab = position;
            tabAdapter.setSelectedIndex(selectedTab);
            tabAdapter.notifyDataSetChanged();
            drawerList.setItemChecked(position, true);

            currentTitle = tab.getTitle();
            updateTitle();
        }

        // The drawer closes for every tab, including wallet and sign out.
        drawerLayout.closeDrawer(drawerPanel);

        // call this method to update the options menu
        supportInvalidateOptionsMenu();
    }

    final void updateTitle() {
        // In test mode the title gets a suffix, so "HISTORY" becomes "HISTORY - TEST MODE". The
        // span covers the whole string, so the suffix also uses the app typeface.
        SpannableString s = new SpannableString(currentTitle);
        if(Preferences.isTestModeOn(this)) {
            s = new SpannableString(new StringBuilder(String.valueOf(currentTitle)).append(" - TEST MODE").toString());
        }
        s.setSpan(new TypefaceSpan(app.getTypeface()), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result reaches the activity first and is forwarded only while the launch tab's web
        // view fragment exists. Otherwise it is dropped.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("launch_frag");
        if (fragment != null) {
            WebViewFragment launchFrag = (WebViewFragment) fragment;
            launchFrag.onActivityResult(requestCode, resultCode, data);
        }
    }

    /* Called whenever we call supportInvalidateOptionsMenu() */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The expired promotions item is only shown on the first tab
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.raffle_menu, menu);
        if(selectedTab != 0){
            menu.findItem(R.id.action_expired).setVisible(false);
        } else {
            menu.findItem(R.id.action_expired).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_expired:
                Intent intent =  new Intent(this, PromotionsListActivity.class);
                intent.putExtra("isExpired", true);
                startActivity(intent);
                handled = true;
                break;
            // The home button opens or closes the drawer panel directly, whatever its current
            // state.
            case android.R.id.home:
                if(drawerLayout.isDrawerOpen(drawerPanel)){
                    drawerLayout.closeDrawer(drawerPanel);
                }
                else {
                    drawerLayout.openDrawer(drawerPanel);
                }
                handled = true;
                break;
            default:
                // Items not handled here are left to the superclass, whose return value is passed
                // on.
                handled = super.onOptionsItemSelected(item);
                break;

        }
        return handled;
    }

    /**
     * true reloads only featured promotions, false reloads the categories. Nothing happens when
     * the raffles fragment is not attached, for example while another tab is shown.
     */
    private void refreshRaffles(boolean onlyFeatured){
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("raffles_frag");
        if(fragment != null){
            if(onlyFeatured) {
                RafflesCategoryFragment rafflesFragment = (RafflesCategoryFragment) fragment;
                rafflesFragment.refreshFeatured();
            } else {
                RafflesCategoryFragment rafflesFragment = (RafflesCategoryFragment) fragment;
                rafflesFragment.reloadCategories();
            }
        }
    }

    /**
     * On a tab switch, the call is fetchUnusedRewardCodes(true, 0) and only when codes are needed.
     * On a page change, onResultCode makes it fetchUnusedRewardCodes(false, page) unconditionally.
     */
    private void loadRewardCodes(boolean refresh, int pageNo) {

        // A forced refresh fetches even when codes are already cached. The first argument to
        // fetchUnusedRewardCodes is always the opposite of refresh.
        if (AppSession.getInstance().needsInstantRewardCodes() || refresh) {
            PromoApi api = new PromoApi(this, this);
            api.fetchUnusedRewardCodes(!refresh, pageNo);
        }
    }

    private void refreshInstantRewardCodes(){
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.instant_reward_codes));
        if(fragment != null){
            // ticketPosition is set by onBundleReady when a code is redeemed. The entry at that
            // index is removed only when codes are cached.
            if(ticketPosition != -1 && !AppSession.getInstance().needsInstantRewardCodes()){
                AppSession.getInstance().getInstantRewardCodes().remove(ticketPosition);
            }
            // Reset even when nothing was removed, so a later refresh cannot remove a second entry
            // for the same redemption.
            ticketPosition = -1;

            TicketListFragment instantRewardCodesFrag = (TicketListFragment) fragment;
            // The fragment redraws using the paging values held by this activity.
            instantRewardCodesFrag.updatePage(totalPages, pageNo);
        }
    }

    @Override
    protected void onDestroy() {
        // The image loader is released before the activity is torn down.
        imageLoader.clearMemoryCache();
        imageLoader.stopLoading();
        super.onDestroy();

        //clear any cached data
        AppSession.getInstance().setFeaturedPromotions(null);
        AppSession.getInstance().setCategories(null);
        AppSession.getInstance().setTickets(null);
    }

    @Override
    public void onItemsLoaded(ResponseStatus responseStatus, List<Promotion> response, String message) {
        // Each callback tags its result with a request type and passes its list in the matching
        // slot of handleResult. Here the promotions list travels as categories.
        handleResult(responseStatus, null, message, response, PromotionRequestType.GET_CATEGORIES);
    }

    @Override
    public void onPromotionsPage(ResponseStatus responseStatus, List<PromotionsModel> response, String message, int totalCount, int pageSize) {
        handleResult(responseStatus, response, message, null, PromotionRequestType.FETCH_FEATURED_PROMOTIONS);
    }

    @Override
    public void onMessage(ResponseStatus responseStatus, String message) {
        handleResult(responseStatus, null, message, null, PromotionRequestType.EARN_FROM_REWARDCODE);
    }

    /**
     * On success, the action depends on the request type. Null lists skip caching, but the
     * fragment is still refreshed. Any other status shows the server message, or a default error
     * when the message is blank.
     */
    private void handleResult(ResponseStatus responseStatus, List<PromotionsModel> response, String message, List<Promotion> categories, PromotionRequestType requestType) {
        switch (responseStatus) {
            case RESPONSE_SUCCESS:
                switch (requestType) {
                    case GET_CATEGORIES:
                        if (categories != null) {
                            AppSession.getInstance().setCategories(categories);
                        }
                        refreshRaffles(false);
                        break;
                    case FETCH_FEATURED_PROMOTIONS:
                        if (response != null) {
                            AppSession.getInstance().setFeaturedPromotions(response);
                        }
                        refreshRaffles(true);
                        break;
                    case EARN_FROM_REWARDCODE:
                        // A successful redemption first drops the redeemed code from the cached
                        // list and then shows the shipping-claim dialog.
                        refreshInstantRewardCodes();
                        ShippingClaimHelper.showDefaultDialog(this);
                        break;
                }
                break;
            default:
                String defaultError = getString(R.string.deafult_error_msg);
                AppUtils.showMessage(this, AppUtils.isNullOrBlank(message) ? defaultError : message);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Back first steps back through the launch web view's history. The exit confirmation
        // appears only when that history is empty or another tab is showing.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("launch_frag");
        if(fragment != null){
            WebViewFragment launchFrag = (WebViewFragment) fragment;
            if(!launchFrag.goBackInWebView()){
                AppUtils.confirmExit(this);
            }
        } else{
            AppUtils.confirmExit(this);
        }
    }

    /**
     * Raffle and task page results need no handling on this screen and are ignored.
     */
    @Override
    public void onRafflesPage(ResponseStatus responseStatus, List<RaffleModel> response, String message, int totalCount, int pageSize) {

    }

    @Override
    public void onTasksPage(ResponseStatus responseStatus, List<RaffleModel> response, String message, int totalCount, int pageSize) {

    }

    @Override
    public void onBundleReady(Bundle bundle) {
        // getInt returns 0 if "ticket_position" is absent, so a bundle without it would mark the
        // first entry for removal. The outcome arrives through onMessage as EARN_FROM_REWARDCODE.
        ticketPosition = bundle.getInt("ticket_position");
        PromoClient api = new PromoClient(this);
        api.redeemRewardCode(bundle.getString("code"));
    }

    @Override
    public void onResultCode(int page) {
        // Called with the page the list fragment wants. The fetch is forced because the cache
        // holds only one page at a time.
        pageNo = page;
        loadRewardCodes(true, pageNo); //force refresh

    }

    @Override
    public void onPageItems(ResponseStatus responseStatus, List<CodeRewardModel> response, String message, int totalCount, int pageSize) {
        switch (responseStatus) {
            case RESPONSE_SUCCESS:
                if (response != null) {
                    if (this.pageNo == 0) {
                        // Computed from page 0 only, and later pages keep this count. For example,
                        // totalCount 45 and pageSize 20 give ceil(2.25) = 3 pages, and pageSize 0
                        // gives 0.
                        totalPages = (int) Math.ceil((pageSize != 0) ? totalCount / (double) pageSize : 0);
                    }
                    // Replaces the cached codes with this page's items, which
                    // refreshInstantRewardCodes then shows.
                    AppSession.getInstance().setInstantRewardCodes(response);
                }
                refreshInstantRewardCodes();
                break;
            default:
                String defaultError = getString(R.string.deafult_error_msg);
                AppUtils.showMessage(this, AppUtils.isNullOrBlank(message) ? defaultError : message);
                break;
        }

    }
}
