/*
 * One entry of Packages. It is filled only by Gson and is not Parcelable; its details object is
 * the Parcelable part.
 */
package com.velveto.projects.projectmodel;

import com.google.gson.annotations.SerializedName;

public class PackagesList
{
    @SerializedName("projId")
    public Integer projId;

    @SerializedName("packageId")
    public Integer packageId;

    @SerializedName("state")
    public String state;

    /**
     * Typed Object, so Gson stores whatever JSON arrives; for example, a number becomes a Double.
     */
    @SerializedName("priority")
    public Object priority;

    @SerializedName("packageName")
    public String packageName;

    @SerializedName("projName")
    public Object projName;

    @SerializedName("details")
    public Details details;


}
