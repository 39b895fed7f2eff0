/*
 * Holds latitude and longitude as the raw JSON strings under lat and lon for MitGps; nothing here
 * parses them into numbers.
 */
package com.velveto.projects.projectmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Value implements Parcelable{

    @SerializedName("lat")
    public String lat;
    @SerializedName("lon")
    public String lon;

    public Value() {
    }

    /**
     * lat is read before lon because writeToParcel writes them in that order. Swapping one side
     * would exchange the coordinates.
     */
    protected Value(Parcel in) {
        lat = in.readString();
        lon = in.readString();
    }

    public static final Creator<Value> CREATOR = new Creator<Value>() {
        @Override
        public Value createFromParcel(Parcel in) {
            return new Value(in);
        }

        @Override
        public Value[] newArray(int size) {
            return new Value[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lat);
        dest.writeString(lon);
    }
}
