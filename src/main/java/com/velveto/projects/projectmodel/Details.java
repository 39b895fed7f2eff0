/*
 * Groups the parsed detail section of a package: three nested objects under mit_gps, mit_cs and
 * mit_ta, plus a list of Issue records. Every part is Parcelable, so the whole tree can travel in
 * an Intent or Bundle; PackagesList holds one under its details key.
 */
package com.velveto.projects.projectmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Details implements Parcelable {

    @SerializedName("mit_gps")
    public MitGps mitGps;
    @SerializedName("mit_cs")
    public MitCS mitCS;
    @SerializedName("mit_ta")
    public MitTA mitTA;

    /**
     * Starts empty, so a Details built by the no-arg constructor has a list rather than null when
     * the JSON has no issues key.
     */
    @SerializedName("issues")
    public ArrayList<Issue> issues = new ArrayList<>();

    public Details() {
    }

    /**
     * The field order must match writeToParcel. Each nested object is rebuilt through its own
     * CREATOR.
     */
    protected Details(Parcel in) {
        mitGps = in.readParcelable(MitGps.class.getClassLoader());
        mitCS = in.readParcelable(MitCS.class.getClassLoader());
        mitTA = in.readParcelable(MitTA.class.getClassLoader());
        issues = in.createTypedArrayList(Issue.CREATOR);
    }

    public static final Creator<Details> CREATOR = new Creator<Details>() {
        @Override
        public Details createFromParcel(Parcel in) {
            return new Details(in);
        }

        @Override
        public Details[] newArray(int size) {
            return new Details[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mitGps, 0);
        dest.writeParcelable(mitCS, 0);
        dest.writeParcelable(mitTA, 0);
        dest.writeTypedList(issues);
    }
}
