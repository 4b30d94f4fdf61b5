/*
 * Parcelable creator for DataConsentState. Unparceling goes through the class's Parcel
 * constructor, and newArray returns an array of nulls of the requested size.
 */
package com.lorsatia.tbird.core.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a DataConsentState back from a Parcel. */
public class DataConsentStateCreator implements Parcelable.Creator<DataConsentState> {
    @Override
    public DataConsentState createFromParcel(Parcel in) {
        return new DataConsentState(in);
    }

    @Override
    public DataConsentState[] newArray(int size) {
        return new DataConsentState[size];
    }
}
