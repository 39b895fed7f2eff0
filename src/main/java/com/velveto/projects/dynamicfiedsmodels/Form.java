package com.velveto.projects.dynamicfiedsmodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

// class represents dynamic fields data for one form
public class Form {

    /**
     * id is matched against a package's formId. search holds the location search levels, header
     * the header labels, fields the form's fields.
     */
    @SerializedName("id")
    public String id;
    @SerializedName("search")
    public ArrayList<Search> search;
    @SerializedName("header")
    public ArrayList<Header> header;
    @SerializedName("fields")
    public Fields fields;

}
