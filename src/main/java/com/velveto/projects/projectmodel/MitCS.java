/*
 * Pairs a ValueCS with an AttrCS for the mit_cs key of Details, and parcels both as nested
 * Parcelables.
 */
package com.velveto.projects.projectmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MitCS implements Parcelable {

    @SerializedName("value")
    public ValueCS value;

    @SerializedName("attr")
    public AttrCS attr;

    public MitCS() {
    }

    /**
     * writeParcelable stores each child's class name ahead of its data, so readParcelable can
     * rebuild it with the given class loader. A null child reads back as null.
     */
    protected MitCS(Parcel in) {
        value = in.readParcelable(ValueCS.class.getClassLoader());
        attr = in.readParcelable(AttrCS.class.getClassLoader());
    }

    public static final Creator<MitCS> CREATOR = new Creator<MitCS>() {
        @Override
        public MitCS createFromParcel(Parcel in) {
            return new MitCS(in);
        }

        @Override
        public MitCS[] newArray(int size) {
            return new MitCS[size];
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
