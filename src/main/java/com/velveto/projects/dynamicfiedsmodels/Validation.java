/*
 * Gson-mapped validation rule for a dynamic field, holding only the mandatory flag as a string,
 * with a one-string Parcel form so it can travel inside Field.
 */
package com.velveto.projects.dynamicfiedsmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

//class represents dynamic fields data for validations
public class Validation implements Parcelable {

    @SerializedName("mandatory")
    public String mandatory;


    public Validation() {
    }

    protected Validation(Parcel in) {
        // A null mandatory round-trips as null, because writeString and readString both carry
        // null.
        mandatory = in.readString();
    }

    public static final Creator<Validation> CREATOR = new Creator<Validation>() {
        @Override
        public Validation createFromParcel(Parcel in) {
            return new Validation(in);
        }

        @Override
        public Validation[] newArray(int size) {
            return new Validation[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mandatory);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
