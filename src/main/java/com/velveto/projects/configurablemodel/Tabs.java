package com.velveto.projects.configurablemodel;

import com.google.gson.annotations.SerializedName;

/**
 * class represent configurable model data for tab
 */
public class Tabs {

    /**
     * Both keys end with a colon and must match the JSON exactly.
     */
    @SerializedName("primary:")
    public Primary primary;
    @SerializedName("secondary:")
    public Secondary secondary;

}
