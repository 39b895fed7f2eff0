/*
 * Top-level Gson target whose packagesList key fills a list that starts empty; it is not
 * Parcelable.
 */
package com.velveto.projects.projectmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Packages  {

    @SerializedName("packagesList")
    public List<PackagesList> packagesList = new ArrayList<>();

}
