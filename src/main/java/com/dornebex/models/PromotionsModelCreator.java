/*
 * Serves as PromotionsModel.CREATOR; createFromParcel calls the package-private Parcel
 * constructor, which is why it sits in the same package, and newArray returns an array of nulls of
 * the requested size.
 */
package com.dornebex.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a PromotionsModel from a Parcel.
 */
class PromotionsModelCreator implements Parcelable.Creator<PromotionsModel> {

    @Override
    public PromotionsModel createFromParcel(Parcel in) {
        return new PromotionsModel(in);
    }

    @Override
    public PromotionsModel[] newArray(int size) {
        return new PromotionsModel[size];
    }
}
