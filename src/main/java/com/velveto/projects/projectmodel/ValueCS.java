/*
 * Carries no fields, so the parcel constructor and writeToParcel move no data. It fills the value
 * slot of MitCS, where Gson builds it from a JSON object and drops that object's keys.
 */
package com.velveto.projects.projectmodel;

import android.os.Parcel;
import android.os.Parcelable;

public class ValueCS implements Parcelable{

    public ValueCS() {
    }

    protected ValueCS(Parcel in) {
    }

    public static final Creator<ValueCS> CREATOR = new Creator<ValueCS>() {
        @Override
        public ValueCS createFromParcel(Parcel in) {
            return new ValueCS(in);
        }

        @Override
        public ValueCS[] newArray(int size) {
            return new ValueCS[size];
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
