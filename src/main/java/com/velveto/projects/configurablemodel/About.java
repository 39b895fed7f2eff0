package com.velveto.projects.configurablemodel;

import com.google.gson.annotations.SerializedName;

/**
 * Class to represent configurable data for about tab
 */
public class About {

    /**
     * Gson-mapped text and version shown on the about tab.
     */
    @SerializedName("desc")
    public String desc;
    @SerializedName("ver")
    public String ver;

}
