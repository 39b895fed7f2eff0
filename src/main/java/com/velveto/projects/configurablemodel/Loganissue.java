package com.velveto.projects.configurablemodel;

import com.google.gson.annotations.SerializedName;

/**
 * Class to represent configurable data for one issue type of the report a bug screen
 */
public class Loganissue {

    /**
     * Gson-mapped id sent with the report and type shown in the spinner.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private String type;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
