package com.velveto.projects.dynamicfiedsmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * class represents a header of a package (e.g. its mandal) or, in a form, a header label
 */
public class Header implements Parcelable {

    /**
     * Gson-mapped header: label and wsname name it, value is the package's value for it.
     */
    @SerializedName("label")
    public String label;
    @SerializedName("wsname")
    public String wsname;
    @SerializedName("value")
    public String value;

    public Header() {
    }

    protected Header(Parcel in) {
        label = in.readString();
        wsname = in.readString();
        value = in.readString();
    }

    public static final Creator<Header> CREATOR = new Creator<Header>() {
        @Override
        public Header createFromParcel(Parcel in) {
            return new Header(in);
        }

        @Override
        public Header[] newArray(int size) {
            return new Header[size];
        }
    };

    /**
     * Keep this order in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(wsname);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
