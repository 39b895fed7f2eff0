/*
 * Gson-mapped value constraints of a dynamic field: min, max, default, past, future and select,
 * all kept as strings. Its Parcel form writes and reads the six strings in the same order, and
 * toString lists all of them.
 */
package com.velveto.projects.dynamicfiedsmodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

//class represents dynamic fields data for values
public class Value implements Parcelable {

    @SerializedName("min")
    public String min;
    @SerializedName("max")
    public String max;
    /**
     * "default" is a Java keyword, so the JSON key is mapped to defaultValue, and toString prints
     * it under that name.
     */
    @SerializedName("default")
    public String defaultValue;
    @SerializedName("past")
    public String past;
    @SerializedName("future")
    public String future;
    @SerializedName("select")
    public String select;


    public Value() {
    }

    /**
     * Reads the six strings in the order writeToParcel writes them; both methods must change
     * together or values land in the wrong fields.
     */
    protected Value(Parcel in) {
        min = in.readString();
        max = in.readString();
        defaultValue = in.readString();
        past = in.readString();
        future = in.readString();
        select = in.readString();
    }

    public static final Creator<Value> CREATOR = new Creator<Value>() {
        @Override
        public Value createFromParcel(Parcel in) {
            return new Value(in);
        }

        @Override
        public Value[] newArray(int size) {
            return new Value[size];
        }
    };

    /**
     * Field.toString includes this text for its nested value.
     */
    @Override
    public String toString() {
        return "Value{" +
                "min='" + min + '\'' +
                ", max='" + max + '\'' +
                ", defaultValue='" + defaultValue + '\'' +
                ", past='" + past + '\'' +
                ", future='" + future + '\'' +
                ", select='" + select + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(min);
        dest.writeString(max);
        dest.writeString(defaultValue);
        dest.writeString(past);
        dest.writeString(future);
        dest.writeString(select);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
