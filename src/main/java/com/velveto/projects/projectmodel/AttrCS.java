/*
 * Holds three strings that Gson reads from the JSON keys label, cumm and scope, and implements
 * Parcelable so it can be passed between Android components; MitCS carries one as its attr.
 */
package com.velveto.projects.projectmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AttrCS implements Parcelable {

    @SerializedName("label")
    public String label;

    @SerializedName("cumm")
    public String cumm;

    @SerializedName("scope")
    public String scope;

    public AttrCS() {
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them. Changing one order
     * without the other would shift every value into the wrong field.
     */
    protected AttrCS(Parcel in) {
        label = in.readString();
        cumm = in.readString();
        scope = in.readString();
    }

    public static final Creator<AttrCS> CREATOR = new Creator<AttrCS>() {
        @Override
        public AttrCS createFromParcel(Parcel in) {
            return new AttrCS(in);
        }

        @Override
        public AttrCS[] newArray(int size) {
            return new AttrCS[size];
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
