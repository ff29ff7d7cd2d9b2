/*
 * Backs RaffleModel.CREATOR: createFromParcel delegates to RaffleModel's package-private Parcel
 * constructor, and newArray allocates an array of nulls.
 */
package com.dornebex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a RaffleModel from a Parcel.
 */
class RaffleModelCreator implements Parcelable.Creator<RaffleModel> {

    @Override
    public RaffleModel createFromParcel(Parcel in) {
        return new RaffleModel(in);
    }

    @Override
    public RaffleModel[] newArray(int size) {
        return new RaffleModel[size];
    }
}
