/*
 * Describes one reported issue. Gson fills id, wsname, desc, date and pics from JSON, while
 * newDescription and isResolved hold extra state that also travels through the Parcel.
 */
package com.velveto.projects.projectmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Issue implements Parcelable {

    @SerializedName("id")
    public Integer id;

    @SerializedName("wsname")
    public String wsname;

    @SerializedName("desc")
    public String desc;

    @SerializedName("date")
    public String date;

    @SerializedName("pics")
    public Pics pics;

    /**
     * Has no SerializedName, so Gson maps it under its own field name if that key is present.
     */
    public String newDescription;

    public boolean isResolved = false;

    public Issue() {
    }

    protected Issue(Parcel in) {
        // readValue and writeValue carry a type tag, so a null id survives the round trip, which
        // readInt would not allow.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        wsname = in.readString();
        desc = in.readString();
        date = in.readString();
        pics = in.readParcelable(Pics.class.getClassLoader());

        newDescription = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false. Any nonzero byte reads back
        // as true.
        isResolved = in.readByte() != 0;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(wsname);
        dest.writeString(desc);
        dest.writeString(date);
        dest.writeParcelable(pics, 0);

        dest.writeString(newDescription);
        dest.writeByte((byte) (isResolved ? 1 : 0));
    }
}
