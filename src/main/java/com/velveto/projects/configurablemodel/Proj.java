package com.velveto.projects.configurablemodel;

import com.google.gson.annotations.SerializedName;

/**
 * Class to represent configurable data for project tab
 */
public class Proj {

    /**
     * Gson-mapped title, subtitle, description and version for the project tab.
     */
    @SerializedName("title")
    public String title;
    @SerializedName("subtitle")
    public String subtitle;
    @SerializedName("desc")
    public String desc;
    @SerializedName("ver")
    public String ver;

}
