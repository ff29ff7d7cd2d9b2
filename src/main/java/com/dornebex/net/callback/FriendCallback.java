/*
 * Delivers one friend model along with a response status and a message.
 */
package com.dornebex.net.callback;

import com.dornebex.models.FriendModel;
import com.dornebex.net.ResponseStatus;

public interface FriendCallback {
    void onFriendLoaded(ResponseStatus status, FriendModel model, String message);
}
