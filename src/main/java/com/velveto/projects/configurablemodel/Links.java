package com.velveto.projects.configurablemodel;

import com.google.gson.annotations.SerializedName;

/**
 * Class to represent configurable data for links tab
 */
public class Links {

    /**
     * Gson-mapped link strings for the links tab, read as given.
     */
    @SerializedName("dashboard")
    public String dashboard;
    @SerializedName("translog")
    public String translog;

}
