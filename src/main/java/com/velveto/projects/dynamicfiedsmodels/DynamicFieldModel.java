package com.velveto.projects.dynamicfiedsmodels;

import com.google.gson.annotations.SerializedName;

/**
 * class represents dynamic fields data for auto construction of forms
 */
public class DynamicFieldModel {
    /**
     * Same top-level keys as ConfigurableModel, but content maps to the forms structure.
     */
    @SerializedName("projecttype")
    public String projecttype;
    @SerializedName("deptname")
    public String deptname;
    @SerializedName("syncdataname")
    public String syncdataname;
    @SerializedName("content")
    public Content content;
    @SerializedName("lastsynctime")
    public Long lastsynctime;
}
