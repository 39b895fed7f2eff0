/*
 * Holds up to three picture strings with matching descriptions from JSON. It also holds four lists
 * with no SerializedName, for image strings, their descriptions and coordinates. All of these are
 * parceled so an Issue can carry its pictures between components.
 */
package com.velveto.projects.projectmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Pics implements Parcelable {

    @SerializedName("pic1")
    public String pic1;

    @SerializedName("pic2")
    public String pic2;

    @SerializedName("pic3")
    public String pic3;

    @SerializedName("pic1desc")
    public String pic1desc;

    @SerializedName("pic2desc")
    public String pic2desc;

    @SerializedName("pic3desc")
    public String pic3desc;

    /**
     * This list and the next three have no initializer, so they stay null until something assigns
     * them.
     */
    public ArrayList<String> issueImages;

    public ArrayList<String> issueImageDescriptions;

    public ArrayList<Double> latitudes;

    public ArrayList<Double> longitudes;

    public Pics() {
    }

    protected Pics(Parcel in) {
        pic1 = in.readString();
        pic2 = in.readString();
        pic3 = in.readString();
        pic1desc = in.readString();
        pic2desc = in.readString();
        pic3desc = in.readString();

        // createStringArrayList returns null when a null list was written, so null image lists
        // round-trip as null.
        issueImages = in.createStringArrayList();
        issueImageDescriptions = in.createStringArrayList();
        // The coordinate lists are always rebuilt as new lists. readList adds the written Double
        // values, and a null list written by writeList reads back as an empty list rather than
        // null.
        latitudes = new ArrayList<>();
        in.readList(latitudes, List.class.getClassLoader());
        longitudes = new ArrayList<>();
        in.readList(longitudes, List.class.getClassLoader());
    }

    public static final Creator<Pics> CREATOR = new Creator<Pics>() {
        @Override
        public Pics createFromParcel(Parcel in) {
            return new Pics(in);
        }

        @Override
        public Pics[] newArray(int size) {
            return new Pics[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pic1);
        dest.writeString(pic2);
        dest.writeString(pic3);
        dest.writeString(pic1desc);
        dest.writeString(pic2desc);
        dest.writeString(pic3desc);
        dest.writeStringList(issueImages);
        dest.writeStringList(issueImageDescriptions);
        dest.writeList(latitudes);
        dest.writeList(longitudes);
    }
}
