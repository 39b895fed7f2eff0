/*
 * Pairs a Value that holds lat and lon strings with a plain string attr for the mit_gps key of
 * Details. In MitCS and MitTA, attr is an object instead.
 */
package com.velveto.projects.projectmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MitGps implements Parcelable{
    @SerializedName("value")
    public Value value;
    @SerializedName("attr")
    public String attr;

    public MitGps() {
    }

    /**
     * The nested Value is read first and the string second, which is the order writeToParcel uses.
     * Reversing either side would misread the parcel.
     */
    protected MitGps(Parcel in) {
        value = in.readParcelable(Value.class.getClassLoader());
        attr = in.readString();
    }

    public static final Creator<MitGps> CREATOR = new Creator<MitGps>() {
        @Override
        public MitGps createFromParcel(Parcel in) {
            return new MitGps(in);
        }

        @Override
        public MitGps[] newArray(int size) {
            return new MitGps[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(value, flags);
        dest.writeString(attr);
    }
}
