/*
 * Gson-mapped top-level configuration record: project type, department and sync-data names, a
 * nested Content block and a last sync time.
 */
package com.velveto.projects.configurablemodel;

import com.google.gson.annotations.SerializedName;

public class ConfigurableModel {

    @SerializedName("projecttype")
    public String projecttype;
    @SerializedName("deptname")
    public String deptname;
    @SerializedName("syncdataname")
    public String syncdataname;
    @SerializedName("content")
    public Content content;
    /**
     * A boxed Long, so it stays null when the JSON leaves the key out.
     */
    @SerializedName("lastsynctime")
    public Long lastsynctime;

}
