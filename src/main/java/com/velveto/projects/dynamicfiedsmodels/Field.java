/*
 * Describes one dynamic form field. Gson fills the configuration part: label, wsname, type, unit,
 * and the nested value, validation, description, picture and issue settings. enteredValue,
 * imageUrls, latitudes and longitudes carry no SerializedName and hold data captured for the
 * field. The whole object, including its nested Parcelable parts, can be written to a Parcel and
 * rebuilt from it, and toString prints every field.
 */
package com.velveto.projects.dynamicfiedsmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * class represents dynamic fields data for field tag
 */
public class Field implements Parcelable {

    @SerializedName("no")
    public String no;
    @SerializedName("label")
    public String label;
    @SerializedName("wsname")
    public String wsname;
    @SerializedName("type")
    public String type;
    @SerializedName("uom")
    public String uom;
    @SerializedName("value")
    public Value value;
    @SerializedName("validation")
    public Validation validation;
    @SerializedName("desc")
    public Desc desc;
    @SerializedName("picture")
    public Picture picture;
    @SerializedName("issues")
    public Issues issues;
    @SerializedName("display")
    public String display;

    /**
     * These four unannotated fields travel through the Parcel together with the configuration.
     */
    public String enteredValue;
    public ArrayList<String> imageUrls;
    public ArrayList<Double> latitudes;
    public ArrayList<Double> longitudes;

    public Field() {
    }

    /**
     * Reads in the same order writeToParcel writes, with strings and nested Parcelables
     * interleaved, then enteredValue and the three lists. A nested object written as null comes
     * back as null.
     */
    protected Field(Parcel in) {
        label = in.readString();
        wsname = in.readString();
        type = in.readString();
        uom = in.readString();
        value = in.readParcelable(Value.class.getClassLoader());
        validation = in.readParcelable(Validation.class.getClassLoader());
        no = in.readString();
        desc = in.readParcelable(Desc.class.getClassLoader());
        picture = in.readParcelable(Picture.class.getClassLoader());
        issues = in.readParcelable(Issues.class.getClassLoader());
        display = in.readString();
        enteredValue = in.readString();
        // Returns null when a null imageUrls list was written.
        imageUrls = in.createStringArrayList();
        // readList fills an existing list, so the list is created first. A null list on the write
        // side therefore comes back empty, not null.
        latitudes = new ArrayList<>();
        in.readList(latitudes, List.class.getClassLoader());
        longitudes = new ArrayList<>();
        in.readList(longitudes, List.class.getClassLoader());
    }

    public static final Creator<Field> CREATOR = new Creator<Field>() {
        @Override
        public Field createFromParcel(Parcel in) {
            return new Field(in);
        }

        @Override
        public Field[] newArray(int size) {
            return new Field[size];
        }
    };

    /**
     * Any change to this order must be made in the Parcel constructor too.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(wsname);
        dest.writeString(type);
        dest.writeString(uom);
        dest.writeParcelable(value, 0);
        dest.writeParcelable(validation, 0);
        dest.writeString(no);
        dest.writeParcelable(desc, 0);
        dest.writeParcelable(picture, 0);
        dest.writeParcelable(issues, 0);
        dest.writeString(display);
        dest.writeString(enteredValue);
        dest.writeStringList(imageUrls);
        dest.writeList(latitudes);
        dest.writeList(longitudes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * value prints through Value.toString, while desc, picture, issues and validation show default
     * object text because those classes don't override toString.
     */
    @Override
    public String toString() {
        return "Field{" +
                "label='" + label + '\'' +
                ", wsname='" + wsname + '\'' +
                ", type='" + type + '\'' +
                ", uom='" + uom + '\'' +
                ", value=" + value +
                ", validation=" + validation +
                ", no='" + no + '\'' +
                ", desc=" + desc +
                ", picture=" + picture +
                ", issues=" + issues +
                ", display='" + display + '\'' +
                ", enteredValue='" + enteredValue + '\'' +
                ", imageUrls=" + imageUrls +
                ", latitudes=" + latitudes +
                ", longitudes=" + longitudes +
                '}';
    }
}
