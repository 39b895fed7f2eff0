/*
 * Gson-mapped GPS settings of a picture, with required and resolution kept as strings, that can be
 * written to and read back from a Parcel as part of Picture.
 */
package com.velveto.projects.dynamicfiedsmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * class represents dynamic fields data for gps
 */
public class Gps implements Parcelable {

    @SerializedName("required")
    public String required;
    @SerializedName("resolution")
    public String resolution;

    public Gps() {
    }

    /**
     * Reads required then resolution, the same order writeToParcel uses; swapping either side
     * would exchange the two values.
     */
    protected Gps(Parcel in) {
        required = in.readString();
        resolution = in.readString();
    }

    public static final Creator<Gps> CREATOR = new Creator<Gps>() {
        @Override
        public Gps createFromParcel(Parcel in) {
            return new Gps(in);
        }

        @Override
        public Gps[] newArray(int size) {
            return new Gps[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(required);
        dest.writeString(resolution);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
