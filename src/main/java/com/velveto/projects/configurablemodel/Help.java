package com.velveto.projects.configurablemodel;

import com.google.gson.annotations.SerializedName;

/**
 * Class to represent configurable data for help tab
 */
public class Help {

    /**
     * Gson-mapped help tab contact details, description and user manual.
     */
    @SerializedName("desc")
    public String desc;

    @SerializedName("phone")
    public String phone;

    @SerializedName("email")
    public String email;
    @SerializedName("userManual")
    public String userManual;

}
