/*
 * Gson-mapped description settings for a dynamic form field, all kept as strings, with a Parcel
 * form so the object can travel inside Field.
 */
package com.velveto.projects.dynamicfiedsmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * class represents dynamic fields data for description
 */
public class Desc implements Parcelable {

    /**
     * Mapped from the JSON key "new", which cannot be a Java identifier.
     */
    @SerializedName("new")
    public String newString;
    @SerializedName("required")
    public String required;
    @SerializedName("resolution")
    public String resolution;
    @SerializedName("minchar")
    public String minchar;
    @SerializedName("maxchar")

    public String maxchar;


    public Desc() {
    }

    /**
     * Reads the five strings in exactly the order writeToParcel writes them, with required before
     * newString, which differs from the declaration order. Changing one order without the other
     * shifts every value by one slot.
     */
    protected Desc(Parcel in) {
        required = in.readString();
        newString = in.readString();
        resolution = in.readString();
        minchar = in.readString();
        maxchar = in.readString();
    }

    public static final Creator<Desc> CREATOR = new Creator<Desc>() {
        @Override
        public Desc createFromParcel(Parcel in) {
            return new Desc(in);
        }

        @Override
        public Desc[] newArray(int size) {
            return new Desc[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(required);
        dest.writeString(newString);
        dest.writeString(resolution);
        dest.writeString(minchar);
        dest.writeString(maxchar);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
