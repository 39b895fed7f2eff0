package com.velveto.projects.configurablemodel;

import com.google.gson.annotations.SerializedName;

/**
 * class represent configurable model data for secondary tab
 */
public class Secondary {

    /**
     * Gson-mapped tab name; Tabs maps it under the key "secondary:".
     */
    @SerializedName("name")
    public String name;

}
