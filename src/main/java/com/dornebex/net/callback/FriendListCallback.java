package com.dornebex.net.callback;

import com.dornebex.models.FriendModel;
import com.dornebex.net.ResponseStatus;

import java.util.List;

/**
 * Following and followers carry the same status, list and message shape.
 */
public interface FriendListCallback {
    void onFriendsLoaded(ResponseStatus status, List<FriendModel> models, String message);
    void onFollowersLoaded(ResponseStatus status, List<FriendModel> models, String message);
}
