/*
 * Gson wrapper around the JSON "field" array; the list starts empty, so it stays non-null when the
 * key is absent.
 */
package com.velveto.projects.dynamicfiedsmodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

// class represents dynamic fields data
public class Fields {

    @SerializedName("field")
    public List<Field> field = new ArrayList<>();

}
