/*
 * Holds one issue's names, its entered value, its selection state, the id and list position of its
 * input view, and parallel lists of image URIs, image descriptions and coordinates. It implements
 * Parcelable: writeToParcel and the Parcel constructor must keep the same field order, and CREATOR
 * rebuilds objects from that stream.
 */
package com.velveto.projects.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ProjectIssueModel implements Parcelable {
    public final String issueName;
    public final String issueApiName;
    public final String issueApiDescription;
    public String issueValue;
    public ArrayList<String> issueImageUris;
    public ArrayList<String> issueImageDescriptions;
    public ArrayList<Double> latitudes;
    public ArrayList<Double> longitudes;
    public int editTextId;
    public int positionInList;
    public boolean selected;

    /**
     * Leaves all four lists null and sets editTextId and positionInList to 0, so callers must
     * create the lists before adding images or coordinates.
     */
    public ProjectIssueModel(String issueName, String issueValue, String issueApiName, String
            issueApiDescription, boolean selected) {
        this.issueName = issueName;
        this.issueValue = issueValue;
        this.issueApiName = issueApiName;
        this.issueApiDescription = issueApiDescription;
        this.selected = selected;
        this.editTextId = 0;
        this.positionInList = 0;
    }

    /**
     * Stores the given lists by reference, so later changes the caller makes to them show up here
     * too.
     */
    public ProjectIssueModel(String issueName, String issueValue, String issueApiName, String
            issueApiDescription, boolean selected, int editId, int pos, ArrayList<String>
                                     imageUris, ArrayList<String> imageDes, ArrayList<Double> lats,
                             ArrayList<Double> longs) {
        this.issueName = issueName;
        this.issueApiName = issueApiName;
        this.issueApiDescription = issueApiDescription;
        this.editTextId = editId;
        this.positionInList = pos;
        this.issueValue = issueValue;
        this.selected = selected;
        this.issueImageUris = imageUris;
        this.issueImageDescriptions = imageDes;
        this.latitudes = lats;
        this.longitudes = longs;

    }


    protected ProjectIssueModel(Parcel in) {
        issueName = in.readString();
        issueApiName = in.readString();
        issueApiDescription = in.readString();
        editTextId = in.readInt();
        positionInList = in.readInt();
        issueValue = in.readString();
        // selected travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        selected = in.readByte() != 0;
        issueImageUris = in.createStringArrayList();
        issueImageDescriptions = in.createStringArrayList();
        // The coordinate lists are created empty here and readList appends the boxed Double values
        // into them.
        latitudes = new ArrayList<>();
        in.readList(latitudes, List.class.getClassLoader());
        longitudes = new ArrayList<>();
        in.readList(longitudes, List.class.getClassLoader());

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(issueName);
        dest.writeString(issueApiName);
        dest.writeString(issueApiDescription);
        dest.writeInt(editTextId);
        dest.writeInt(positionInList);
        dest.writeString(issueValue);
        dest.writeByte((byte) (selected ? 1 : 0));
        // String lists go through writeStringList and the Double lists through the generic
        // writeList, matching createStringArrayList and readList on the read side.
        dest.writeStringList(issueImageUris);
        dest.writeStringList(issueImageDescriptions);
        dest.writeList(latitudes);
        dest.writeList(longitudes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProjectIssueModel> CREATOR = new Creator<ProjectIssueModel>() {
        @Override
        public ProjectIssueModel createFromParcel(Parcel in) {
            return new ProjectIssueModel(in);
        }

        @Override
        public ProjectIssueModel[] newArray(int size) {
            return new ProjectIssueModel[size];
        }
    };
}
