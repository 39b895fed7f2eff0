/*
 * Gson-mapped picture settings of a dynamic field, kept as strings plus a nested Gps block, with a
 * Parcel form so the object can travel inside Field.
 */
package com.velveto.projects.dynamicfiedsmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * class represents dynamic fields data for picture
 */
public class Picture implements Parcelable {

    @SerializedName("required")
    public String required;
    /**
     * Mapped from the JSON key "new", which cannot be a Java identifier.
     */
    @SerializedName("new")
    public String newString;
    @SerializedName("resolution")
    public String resolution;
    @SerializedName("gps")
    public Gps gps;
    @SerializedName("no")
    public String no;

    public Picture() {
    }

    /**
     * Reads required, resolution, newString and no, then gps. This differs from the declaration
     * order but matches writeToParcel, and gps is null if it was written as null.
     */
    protected Picture(Parcel in) {
        required = in.readString();
        resolution = in.readString();
        newString = in.readString();
        no = in.readString();
        gps = in.readParcelable(Gps.class.getClassLoader());
    }

    public static final Creator<Picture> CREATOR = new Creator<Picture>() {
        @Override
        public Picture createFromParcel(Parcel in) {
            return new Picture(in);
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(required);
        dest.writeString(resolution);
        dest.writeString(newString);
        dest.writeString(no);
        dest.writeParcelable(gps, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
