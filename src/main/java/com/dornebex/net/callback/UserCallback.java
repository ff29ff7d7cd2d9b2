package com.dornebex.net.callback;

import com.dornebex.models.RaffleDetails;
import com.dornebex.net.ResponseStatus;

/**
 * UserRequestTask chooses the method by request type, not by outcome. SIGN_UP always gets
 * onSignUpResult, even on success.
 */
public interface UserCallback {
    void onUpdateDemographicsResult(ResponseStatus status, RaffleDetails model, String message);
    void onLoginResult(ResponseStatus status, RaffleDetails model, String title, String message);
    void onGetDemographicsResult(ResponseStatus status, RaffleDetails model, String message);
    void onSignUpResult(ResponseStatus status, RaffleDetails model, String title, String message);
}
