/*
 * Gson-mapped wrapper for a field's "issue" array, Parcelable so it can travel inside Field.
 */
package com.velveto.projects.dynamicfiedsmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * class represents dynamic fields data for issues tag
 */
public class Issues implements Parcelable {

    @SerializedName("issue")
    public ArrayList<Issue> issue = new ArrayList<>();

    public Issues() {
    }

    /**
     * Replaces the initial empty list with the list rebuilt through Issue.CREATOR. If a null list
     * was written, issue becomes null here.
     */
    protected Issues(Parcel in) {
        issue = in.createTypedArrayList(Issue.CREATOR);
    }

    public static final Creator<Issues> CREATOR = new Creator<Issues>() {
        @Override
        public Issues createFromParcel(Parcel in) {
            return new Issues(in);
        }

        @Override
        public Issues[] newArray(int size) {
            return new Issues[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(issue);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
