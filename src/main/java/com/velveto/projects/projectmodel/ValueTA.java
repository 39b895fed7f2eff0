/*
 * Has no fields, so parceling writes and reads nothing. It fills the value slot of MitTA, and Gson
 * ignores any keys the matching JSON object holds.
 */
package com.velveto.projects.projectmodel;

import android.os.Parcel;
import android.os.Parcelable;

public class ValueTA implements Parcelable {

    public ValueTA() {
    }

    protected ValueTA(Parcel in) {
    }

    public static final Creator<ValueTA> CREATOR = new Creator<ValueTA>() {
        @Override
        public ValueTA createFromParcel(Parcel in) {
            return new ValueTA(in);
        }

        @Override
        public ValueTA[] newArray(int size) {
            return new ValueTA[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
