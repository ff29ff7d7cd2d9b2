/*
 * Serves as FriendModel.CREATOR; createFromParcel calls the package-private Parcel constructor,
 * which is why it lives in the same package, and newArray returns an array of nulls of the
 * requested size.
 */
package com.dornebex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a FriendModel from a Parcel.
 */
class FriendModelCreator implements Parcelable.Creator<FriendModel> {

    @Override
    public FriendModel createFromParcel(Parcel in) {
        return new FriendModel(in);
    }

    @Override
    public FriendModel[] newArray(int size) {
        return new FriendModel[size];
    }
}
