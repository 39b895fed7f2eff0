/*
 * Holds three strings that Gson fills from the label, cumm and scope keys, and implements
 * Parcelable so MitTA can carry it as its attr inside an Intent or Bundle.
 */
package com.velveto.projects.projectmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AttrTA implements Parcelable {

    @SerializedName("label")
    public String label;

    @SerializedName("cumm")
    public String cumm;

    @SerializedName("scope")
    public String scope;

    public AttrTA() {
    }

    /**
     * The read order must match the write order in writeToParcel, because Parcel stores values by
     * position and not by name.
     */
    protected AttrTA(Parcel in) {
        label = in.readString();
        cumm = in.readString();
        scope = in.readString();
    }

    public static final Creator<AttrTA> CREATOR = new Creator<AttrTA>() {
        @Override
        public AttrTA createFromParcel(Parcel in) {
            return new AttrTA(in);
        }

        @Override
        public AttrTA[] newArray(int size) {
            return new AttrTA[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(cumm);
        dest.writeString(scope);
    }
}
