package com.velveto.projects.configurablemodel;

import com.google.gson.annotations.SerializedName;

/**
 * Class to represent configurable data for sync tab
 */
public class Sync {

    /**
     * Server sync time is kept as the raw string from the JSON.
     */
    @SerializedName("serversynctime")
    public String serversynctime;

}
