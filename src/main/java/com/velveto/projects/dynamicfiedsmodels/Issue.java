package com.velveto.projects.dynamicfiedsmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * class represents dynamic fields data for one issue kind of an issues field
 */
public class Issue implements Parcelable {

    /**
     * label is shown as the issue's name; wsname is the key new issues of this kind are submitted
     * under, and the wsname of existing issues of this kind.
     */
    @SerializedName("label")
    public String label;
    @SerializedName("wsname")
    public String wsname;

    public Issue() {
    }

    protected Issue(Parcel in) {
        label = in.readString();
        wsname = in.readString();
    }

    public static final Creator<Issue> CREATOR = new Creator<Issue>() {
        @Override
        public Issue createFromParcel(Parcel in) {
            return new Issue(in);
        }

        @Override
        public Issue[] newArray(int size) {
            return new Issue[size];
        }
    };

    /**
     * Keep this order in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(wsname);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
