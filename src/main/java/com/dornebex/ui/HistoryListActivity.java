/*
 * Shows one paged history list (winning tickets, instant reward codes or tasks, chosen by the
 * history_type extra) inside a TicketListFragment tagged with the tab title. onCreate adds the
 * fragment and requests page 0. The matching PromoApi callback goes through handlePageResult,
 * which caches the list in AppSession, sets totalPages from the first page and asks the fragment
 * to redraw. Page picks come in through onResultCode, and code redemptions come in through
 * onBundleReady, whose PromoClient reply arrives in onMessage. tabTag and historyType must be set
 * first, since the title, the fragment tag and the request choice all depend on them.
 */
package com.dornebex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dornebex.AppSession;
import com.dornebex.R;
import com.dornebex.DorneBexApp;
import com.dornebex.models.CodeRewardModel;
import com.dornebex.models.RaffleModel;
import com.dornebex.net.PromoApi;
import com.dornebex.net.PromoClient;
import com.dornebex.net.ResponseStatus;
import com.dornebex.net.UserRequestType;
import com.dornebex.net.callback.MessageCallback;
import com.dornebex.net.callback.RafflePagedCallback;
import com.dornebex.raffle.IntCallback;
import com.dornebex.raffle.ShippingClaimHelper;
import com.dornebex.ui.promotions.TicketListFragment;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.BundleCallback;
import com.dornebex.utils.CategoryType;
import com.dornebex.utils.TypefaceSpan;

import java.util.List;

/**
 * Implements the four callback interfaces so that request results and list events are delivered to
 * this instance.
 */
public class HistoryListActivity extends SherlockFragmentActivity
        implements RafflePagedCallback, MessageCallback, IntCallback, BundleCallback {

    private String tabTag;
    /**
     * Zero-based index of the page being shown. It starts at 0 and is not written to the saved
     * state, so a recreated activity requests page 0 again.
     */
    private int pageNo;
    /**
     * Recalculated only when a successful reply arrives while pageNo is 0; replies for later pages
     * keep the first count.
     */
    private int totalPages;
    private DorneBexApp app;

    private CategoryType historyType;
    /**
     * Position of the ticket whose code is being redeemed, or -1 when no redemption is pending. It
     * is set in onBundleReady and reset after a successful onMessage.
     */
    private int pendingTicketPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotions_parent);

        // A fresh start reads the tab title and type from the launching intent; a recreation reads
        // the copies written by onSaveInstanceState.
        if (savedInstanceState == null) {
            tabTag = getIntent().getExtras().getString("tab");
            historyType = (CategoryType) getIntent().getExtras().getSerializable("history_type");
        } else {
            tabTag = savedInstanceState.getString("tab");
            historyType = (CategoryType) savedInstanceState.getSerializable("history_type");
        }

        // Must be assigned before setupActionBar, because the title span needs the app typeface.
        app = (DorneBexApp) getApplication();

        setupActionBar();

        showHistoryFragment();
        // pageNo is still 0 here, so the first page is requested, but only if the AppSession needs
        // flag for this type is set.
        loadPage(pageNo, false);
    }

    /**
     * Sends a fetch only when AppSession reports that the type still needs data, or when the user
     * picked a page (isClicked). Otherwise nothing is requested and the fragment keeps what it
     * shows. The first PromoApi argument is the inverse of isClicked.
     */
    private void loadPage(int pageNo, boolean isClicked) {
        switch (historyType) {
            case WINNING_TICKET:
                if (AppSession.getInstance().needsWinningTickets() || isClicked)

                    new PromoApi(HistoryListActivity.this, this).fetchWinningTickets(!isClicked, pageNo);
                break;
            case INSTANT_REWARD_CODES:
                if (AppSession.getInstance().needsInstantRewardCodes() || isClicked)
                    new PromoApi(HistoryListActivity.this, this).fetchInstantRewardCodes(!isClicked, pageNo);
                break;
            case TASKS:
                if (AppSession.getInstance().needsMyTasks() || isClicked)
                    new PromoApi(HistoryListActivity.this, this).fetchMyTasks(!isClicked, pageNo + 1);
                break;
        }
    }

    /**
     * Replaces whatever occupies content_frame with a new list fragment tagged tabTag, which is
     * how refreshFragment finds it later. The arguments carry the current page, the page count and
     * the history type.
     */
    private void showHistoryFragment() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        TicketListFragment listFragment = new TicketListFragment();
        Bundle args = new Bundle();
        args.putInt("page_no", pageNo);
        args.putInt("total_pages", totalPages);
        args.putSerializable("history_type", historyType);
        args.putBoolean("attachClickListener", false);
        listFragment.setArguments(args);
        trans.replace(R.id.content_frame, listFragment, tabTag);
        trans.commit();
    }

    /**
     * Pushes the current totalPages and pageNo into the fragment. Does nothing if no fragment with
     * tabTag is attached.
     */
    private void refreshFragment() {
        Fragment details = getSupportFragmentManager().findFragmentByTag(tabTag);
        if (details != null) {
            TicketListFragment listFragment = (TicketListFragment) details;
            listFragment.updatePage(totalPages, pageNo);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tab", tabTag);
        outState.putSerializable("history_type", historyType);
    }

    private void setupActionBar() {
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setLogo(R.drawable.app_logo);
        bar.setDisplayShowHomeEnabled(true);
        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
        bar.setDisplayUseLogoEnabled(true);
        applyTitleSpan();
        bar.show();
    }

    /**
     * Uses tabTag as the action bar title, drawn in the app typeface over its full length.
     */
    private void applyTitleSpan() {
        SpannableString s = new SpannableString(tabTag);
        s.setSpan(new TypefaceSpan(app.getTypeface()), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returns to an existing DashboardActivity by clearing the activities above it,
                // then finishes this one; the super result is still returned.
                Intent intent = new Intent(this, DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRafflesPage(ResponseStatus status, List<RaffleModel> data,
                              String message, int itemCount, int pageSize) {
        // Each callback passes its own request type: raffle pages go to winning tickets, code
        // pages to reward codes, and onTasksPage to tasks.
        handlePageResult(status, data, message, null, itemCount, pageSize, UserRequestType.GET_MY_WINNING_TICKETS);
    }

    @Override
    public void onPageItems(ResponseStatus status, List<CodeRewardModel> data,
                            String message, int itemCount, int pageSize) {
        handlePageResult(status, null, message, data, itemCount, pageSize, UserRequestType.GET_INSTANT_REWARD_CODES);
    }

    @Override
    public void onTasksPage(ResponseStatus status,
                                   List<RaffleModel> data, String message, int itemCount,
                                   int pageSize) {
        handlePageResult(status, data, message, null, itemCount, pageSize, UserRequestType.GET_MY_TASKS);
    }

    /**
     * Only RESPONSE_SUCCESS updates state; any other status shows the error. pageCount is
     * itemCount divided by pageSize as a double, or 0 when pageSize is 0, so there is no division
     * by zero.
     */
    private void handlePageResult(ResponseStatus status, List<RaffleModel> data, String message, List<CodeRewardModel> rewardCodes, int itemCount, int pageSize, UserRequestType type) {
        switch (status) {
            case RESPONSE_SUCCESS:
                final double pageCount = (pageSize != 0) ? (itemCount / (double) pageSize) : 0;
                switch (type) {
                    case GET_MY_WINNING_TICKETS:
                        if (data != null) {
                            if (pageNo == 0)
                                totalPages = (int) Math.ceil(pageCount);
                            AppSession.getInstance().setWinningTickets(data);
                        }

                        break;
                    case GET_INSTANT_REWARD_CODES:

                        if (rewardCodes != null) {
                            if (pageNo == 0)
                                totalPages = (int) Math.ceil(pageCount);
                            AppSession.getInstance().setInstantRewardCodes(rewardCodes);
                        }
                        break;
                    case GET_MY_TASKS:

                        if (data != null) {
                            if (pageNo == 0)
                                totalPages = (int) Math.ceil(pageCount);
                            AppSession.getInstance().setMyTasks(data);
                        }
                        break;
                }
                // Runs after every successful reply, even when the list was null and nothing was
                // cached.
                refreshFragment();
                break;
            default:
                showErrorMessage(message);
                break;
        }
    }

    private void showErrorMessage(String message) {
        // Falls back to the default error string when the message is null or blank.
        String deafultErrorMsg = getString(R.string.deafult_error_msg);
        AppUtils.showMessage(HistoryListActivity.this,
                (AppUtils.isNullOrBlank(message)) ? deafultErrorMsg : message);
    }


    @Override
    public void onResultCode(int page) {
        // The page index chosen in the list is stored before loading so the
        // refresh shows that page.
        this.pageNo = page;
        loadPage(page, true);

    }

    @Override
    public void onBundleReady(Bundle args) {
        // The position is remembered so that onMessage can mark that code as no longer redeemable
        // once the server confirms.
        pendingTicketPosition = args.getInt("ticket_position");
        new PromoClient(this).redeemRewardCode(args.getString("code"));
    }

    @Override
    public void onMessage(ResponseStatus status, String message) {
        // On success, the stored position is marked not redeemable, the shipping dialog is shown,
        // the position is reset to -1 and the list is redrawn. On failure, the position is kept
        // and only an error is shown.
        if (status == ResponseStatus.RESPONSE_SUCCESS) {
            AppSession.getInstance().setCodeRedeemable(pendingTicketPosition, false);
            ShippingClaimHelper.showDefaultDialog(this);
            pendingTicketPosition = -1;
            refreshFragment();
        } else {
            showErrorMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears these three AppSession entries to null when the activity is destroyed.
        AppSession.getInstance().setCurrentRaffles(null);
        AppSession.getInstance().setRewardCodes(null);
        AppSession.getInstance().setMyTasksCache(null);
    }
}
