/*
 * Shows one raffle ticket: its number and date, how it was gained, and the owner's name, invite
 * code and photo. On first creation the promotion name and id, winner flag and ticket position
 * come from the arguments, and afterwards from the saved state. The ticket is then looked up by
 * position in AppSession's winner list or regular ticket list; if that list is empty, the ticket
 * restored from the saved parcel is kept. Types 3 and 4 fill the gained value from the ticket
 * itself, every other type starts a PromoClient user-details request, and bindFriend fills the
 * owner fields from a FriendModel bundle.
 */
package com.dornebex.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dornebex.AppSession;
import com.dornebex.R;
import com.dornebex.net.PromoClient;
import com.dornebex.models.FriendModel;
import com.dornebex.models.RaffleModel;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.images.ImageLoader;

public class TicketDetailsFragment extends SherlockFragment {

    private ImageView profileImage;
    private ImageLoader imageLoader;
    private TextView ticketNoView;
    private TextView dateView;
    private TextView ownerNameView;
    private TextView inviteCodeView;
    private RaffleModel ticket;
    private TextView promoValueView;
    private TextView promoLabelView;
    private TextView gainedLabelView;
    private TextView gainedValueView;
    /**
     * Index into AppSession's winner list or regular ticket list, the list being chosen by
     * isWinner.
     */
    private int ticketPosition;
    private boolean isWinner = false;
    private String promotionName;
    private String promotionId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.ticket_details, container, false);

        ticketNoView = (TextView)layout.findViewById(R.id.ticketNoValueTxtView);
        dateView = (TextView)layout.findViewById(R.id.ticketDateValTxtView);

        gainedLabelView = (TextView)layout.findViewById(R.id.ticketGainedTxtView);
        gainedValueView = (TextView)layout.findViewById(R.id.ticketGainedValTxtView);

        promoLabelView = (TextView)layout.findViewById(R.id.promoTxtView);
        promoValueView = (TextView)layout.findViewById(R.id.promoValTxtView);

        ownerNameView = (TextView)layout.findViewById(R.id.ticketOwnerDetailsNameTxtView);
        inviteCodeView = (TextView)layout.findViewById(R.id.ticketOwnerDetailsInviteCodeTxtView);

        // The selected state lets these TextViews run marquee scrolling for long names and codes.
        ownerNameView.setSelected(true);
        inviteCodeView.setSelected(true);

        profileImage = (ImageView)layout.findViewById(R.id.profileImageView);
        
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        imageLoader = AppUtils.createImageLoader(getActivity());

        // A null saved state marks first creation, so values come from the arguments. Otherwise
        // they come from the state written by onSaveInstanceState, which also holds the ticket
        // parcel.
        if (savedInstanceState == null) {
            promotionName = getArguments().getString("promotions_name");
            promotionId = getArguments().getString("promotions_id");
            isWinner = getArguments().getBoolean("isWinner", false);
            // The position defaults to 0 when the argument is missing.
            ticketPosition = getArguments().getInt("ticket_position", 0);
        } else {
            promotionName = savedInstanceState.getString("promotions_name");
            promotionId = savedInstanceState.getString("promotions_id");
            isWinner = savedInstanceState.getBoolean("isWinner", false);
            ticketPosition = savedInstanceState.getInt("ticket_position");
            ticket = savedInstanceState.getParcelable("ticket_model");
        }

        // A non-empty session list replaces any restored ticket. When the list is empty, the
        // restored parcel is kept; on first creation that leaves ticket null.
        if (isWinner) {

            if (!AppSession.getInstance().isWinnerTicketsEmpty()) {
                ticket = AppSession.getInstance().getWinnerTickets().get(ticketPosition);
            }
        } else {

            if (!AppSession.getInstance().isTicketsEmpty()) {
                ticket = AppSession.getInstance().getTickets().get(ticketPosition);
            }
        }

        // With no ticket, every view keeps its layout default and no user request is made.
        if (ticket != null) {

            ticketNoView.setText(ticket.getTicketNo());
            // A null or empty date is replaced by a fixed placeholder string.
            String date = ticket.getDate() == null || ticket.getDate().compareTo("") == 0 ? "Unkown" : ticket.getDate();
            dateView.setText(date);

            if (isWinner) {

                promoValueView.setVisibility(View.VISIBLE);
                promoLabelView.setVisibility(View.VISIBLE);

                // The promotion name and its id are shown on two lines.
                String promos = promotionName + "\n" + promotionId;
                promoValueView.setText(promos);
                gainedLabelView.setText(getString(R.string.winner));
            } else {
                promoValueView.setVisibility(View.GONE);
                promoLabelView.setVisibility(View.GONE);

                String labelText;

                // Type 0 takes the invite_dir_from label, type 4 takes invite_dir_by, and any
                // other type takes invite_dir_for.
                if (ticket.getType() == 0) {
                    labelText = getString(R.string.invite_dir_from);
                } else if (ticket.getType() == 4) {
                    labelText = getString(R.string.invite_dir_by);
                } else {
                    labelText = getString(R.string.invite_dir_for);
                }

                gainedLabelView.setText(labelText);
            }

            // Runs for winner and non-winner tickets alike.
            bindTicketInfo();
        }
    }

    private void bindTicketInfo() {

        // Types 3 and 4 carry their own text. Every other type fetches the user by id, and only
        // bindFriend fills the gained value for those types.
        switch (ticket.getType()) {

            case 3:
                gainedValueView.setText(getString(R.string.tag_reward_code) + " " + ticket.getRewardCode());
                break;
            case 4:
                gainedValueView.setText(getString(R.string.tag_task_name) + " " + ticket.getTaskName());
                break;
            default: {
                PromoClient client  = new PromoClient(getActivity());
                client.getUserDetails(ticket.getUserId());
            }
        }
    }

    public void bindFriend(Bundle bundle) {

        // Reads a FriendModel stored under "friend_model"; its name fills both the gained value
        // and the owner name.
        FriendModel friend = bundle.getParcelable("friend_model");
        gainedValueView.setText(friend.getName());
        inviteCodeView.setText(friend.getInviteCode());
        ownerNameView.setText(friend.getName());

        String imageUrl = friend.getImageUrl();

        // Loads the photo at profile_icon_size, with photo_icon as placeholder; a null or blank
        // URL shows the placeholder directly.
        if (!AppUtils.isNullOrBlank(imageUrl)) {
            imageLoader.loadImage(imageUrl, profileImage, R.drawable.photo_icon, getResources().getDimension(R.dimen.profile_icon_size), getResources().getDimension(R.dimen.profile_icon_size));
        } else {
            profileImage.setImageDrawable(getResources().getDrawable(R.drawable.photo_icon));
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Writes the keys onActivityCreated reads back, plus the ticket parcel, which may be null.
        outState.putString("promotions_name", promotionName);
        outState.putString("promotions_id", promotionId);
        outState.putBoolean("isWinner", isWinner);
        outState.putInt("ticket_position", ticketPosition);
        outState.putParcelable("ticket_model", ticket);
    }

    @Override
	public void onPause() {
		super.onPause();
		
		// Resumes any paused image work and flushes the cache when leaving the screen.
		imageLoader.setPauseWork(false);
		imageLoader.flushCache();
	}
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		
		// Closes the loader's cache when the fragment is destroyed.
		imageLoader.closeCache();
	}
}
