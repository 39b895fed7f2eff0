/*
 * Plain mutable holder for one stored submission: its ids, mobile number, JSON body, timestamp and
 * two sync markers, all kept as strings.
 */
package com.velveto.projects.model;

public class SubmitDetailsModel {
    public String id;
    public String ppid;
    public String packageId;
    public String projectId;
    public String mobileNo;
    public String json;
    public String timeStamp;
    public String jsonSync;
    public String imageSync;

    /**
     * Every parameter is a String, so swapping ppid, packageId and projectId compiles without
     * error; keep the argument order as declared.
     */
    public SubmitDetailsModel(String id, String ppid,String packageId, String projectId, String
            mobileNo, String json, String timeStamp, String jsonSync,String imageSync) {
        this.id = id;
        this.ppid = ppid;
        this.packageId = packageId;
        this.projectId = projectId;
        this.mobileNo = mobileNo;
        this.json = json;
        this.timeStamp = timeStamp;
        this.jsonSync = jsonSync;
        this.imageSync = imageSync;
    }
}
