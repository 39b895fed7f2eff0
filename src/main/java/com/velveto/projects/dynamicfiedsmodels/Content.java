package com.velveto.projects.dynamicfiedsmodels;

import com.google.gson.annotations.SerializedName;

// class to represent dynamic fields data
public class Content {

    /**
     * Root of the dynamic form config; holds the forms for building screens.
     */
    @SerializedName("forms")
    public Forms forms;

}
