/*
 * Gson-mapped body of the configuration, grouping the per-tab sections, the issue list, sort
 * criteria and image size.
 */
package com.velveto.projects.configurablemodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to represent configurable model
 */
public class Content {

    @SerializedName("loganissue")
    public List<Loganissue> loganissue = new ArrayList<>();
    @SerializedName("sync")
    public Sync sync;
    @SerializedName("proj")
    public Proj proj;
    /**
     * The JSON key includes a trailing colon, so the input must use exactly "about:".
     */
    @SerializedName("about:")
    public About about;
    @SerializedName("help")
    public Help help;
    @SerializedName("links")
    public Links links;
    @SerializedName("tabs")
    public Tabs tabs;
    @SerializedName("sortcriteria")
    public String sortCriteria;
    /**
     * A primitive int, so it reads as 0 when the key is absent.
     */
    @SerializedName("imgsize")
    public int imageSize;
}
