package com.velveto.projects.dynamicfiedsmodels;

import com.google.gson.annotations.SerializedName;

// class represents dynamic fields data
public class Search {
    /**
     * Gson-mapped label and wsname pair; not Parcelable, unlike the form parts.
     */
    @SerializedName("label")
    public String label;
    @SerializedName("wsname")
    public String wsname;
}
