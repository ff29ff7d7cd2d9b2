package com.dornebex.net.callback;

import com.dornebex.models.RaffleDetails;
import com.dornebex.net.ResponseStatus;

/**
 * UserRequestTask chooses the method by request type, not by outcome. SIGN_UP always gets
 * onUserFailureWithTitle, even on success.
 */
public interface UserCallback {
    void onUserResult(ResponseStatus status, RaffleDetails model, String message);
    void onUserResultWithTitle(ResponseStatus status, RaffleDetails model, String title, String message);
    void onUserFailure(ResponseStatus status, RaffleDetails model, String message);
    void onUserFailureWithTitle(ResponseStatus status, RaffleDetails model, String title, String message);
}
