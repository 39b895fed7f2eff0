/*
 * Holds a field's display name, API name and editable value, and implements Parcelable so
 * instances can be written to a Parcel and rebuilt through CREATOR.
 */
package com.velveto.projects.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProjectFieldModel implements Parcelable {

    public final String fieldName;
    public final String fieldApi;
    public String fieldValue;

    public ProjectFieldModel(String fieldName, String fieldApi, String fieldValue) {
        this.fieldName = fieldName;
        this.fieldApi = fieldApi;
        this.fieldValue = fieldValue;
    }

    /**
     * Reads in the same order writeToParcel writes (name, value, API name), which differs from the
     * constructor's order; changing either side alone moves the strings into the wrong fields.
     */
    protected ProjectFieldModel(Parcel in) {
        fieldName = in.readString();
        fieldValue = in.readString();
        fieldApi = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fieldName);
        dest.writeString(fieldValue);
        dest.writeString(fieldApi);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProjectFieldModel> CREATOR = new Creator<ProjectFieldModel>() {
        @Override
        public ProjectFieldModel createFromParcel(Parcel in) {
            return new ProjectFieldModel(in);
        }

        @Override
        public ProjectFieldModel[] newArray(int size) {
            return new ProjectFieldModel[size];
        }
    };
}
