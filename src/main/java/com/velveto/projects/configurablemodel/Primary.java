package com.velveto.projects.configurablemodel;

import com.google.gson.annotations.SerializedName;

/**
 * Class to represent configurable data for primary tab
 */
public class Primary {

    /**
     * Gson-mapped tab name; Tabs maps it under the key "primary:".
     */
    @SerializedName("name")
    public String name;

}
