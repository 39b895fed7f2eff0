/*
 * Pairs a ValueTA with an AttrTA for the mit_ta key of Details, and parcels both as nested
 * Parcelables.
 */
package com.velveto.projects.projectmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MitTA implements Parcelable {

    @SerializedName("value")
    public ValueTA value;

    @SerializedName("attr")
    public AttrTA attr;

    public MitTA() {
    }

    /**
     * Reads value before attr to match writeToParcel. ValueTA writes no data, but writeParcelable
     * still records its class, so a non-null value comes back as an empty ValueTA.
     */
    protected MitTA(Parcel in) {
        value = in.readParcelable(ValueTA.class.getClassLoader());
        attr = in.readParcelable(AttrTA.class.getClassLoader());
    }

    public static final Creator<MitTA> CREATOR = new Creator<MitTA>() {
        @Override
        public MitTA createFromParcel(Parcel in) {
            return new MitTA(in);
        }

        @Override
        public MitTA[] newArray(int size) {
            return new MitTA[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(value, flags);
        dest.writeParcelable(attr, flags);
    }
}
