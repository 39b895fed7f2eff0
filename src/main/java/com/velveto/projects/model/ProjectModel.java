/*
 * Holds one project's identifiers, type and state fields, parsed details and headers, and raw
 * JSON, and orders projects for sorting. compareTo picks a rule from a static sortMode: priority,
 * distance from a static user location, package name, or mixes of these. Both statics are set
 * through instance methods and shared by every ProjectModel, so setting them on one object changes
 * how all of them compare. Location comparisons read details.mitGps.value and also write the
 * measured distance into distanceInMeter. Parcelable support writes and reads every instance field
 * in one fixed order.
 */
package com.velveto.projects.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velveto.projects.dynamicfiedsmodels.Header;
import com.velveto.projects.projectmodel.Details;
import com.velveto.projects.util.Utils;

import java.util.ArrayList;

/**
 * - Represents the project model.
 */

public class ProjectModel implements Parcelable, Comparable<ProjectModel> {
    public String projectType;
    public String type;
    public String userType;
    public String customType;
    public String projectState;
    public String projectPriority;
    public Details details;
    public ArrayList<Header> headerArrayList;
    public int id;
    public String ppId;
    public String projectId;
    public String packageId;
    public String mobileNo;
    public String packageName;
    public String projectName;
    public String state;
    public String priority;
    public int isPrimary;
    public int isProject;
    public String jsonDetails;
    public String jsonHeader;
    public String formId;
    public String lastSyncTime;
    /**
     * Starts empty and is overwritten with the distance in meters, as a string, whenever
     * compareLocation runs with this object on the left.
     */
    public String distanceInMeter = "";
    /**
     * Shared by all instances and read by compareTo: 0 priority, 1 distance, 2 GPS-first then
     * distance, 3 priority with distance ties, 4 package name; any other value makes all projects
     * compare equal.
     */
    private static int sortMode;
    /**
     * Must be non-null before any comparison that reaches compareLocation, since its latitude and
     * longitude are read there without a check.
     */
    private static Location currentUserLatLng;

    /**
     * projectType, type, userType, customType, projectState, projectPriority, details and
     * headerArrayList stay null here, so location sorts need details set before use.
     */
    public ProjectModel(int id, String ppId, String projectId, String packageId, String mobileNo,
                        String packageName, String projectName, String state, String priority,
                        int isPrimary, int isProject, String jsonDetails, String
                                jsonHeader, String formId, String lastSynctime) {
        this.id = id;
        this.ppId = ppId;
        this.mobileNo = mobileNo;
        this.projectId = projectId;
        this.packageId = packageId;
        this.packageName = packageName;
        this.projectName = projectName;
        this.state = state;
        this.priority = priority;
        this.isPrimary = isPrimary;
        this.isProject = isProject;
        this.jsonDetails = jsonDetails;

        this.jsonHeader = jsonHeader;
        this.formId = formId;
        this.lastSyncTime = lastSynctime;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must be added at
     * the same spot on both sides. The static sort settings are not part of the parcel.
     */
    protected ProjectModel(Parcel in) {
        projectType = in.readString();
        type = in.readString();
        userType = in.readString();
        customType = in.readString();
        projectState = in.readString();
        projectPriority = in.readString();
        details = in.readParcelable(Details.class.getClassLoader());
        headerArrayList = in.createTypedArrayList(Header.CREATOR);
        id = in.readInt();
        ppId = in.readString();
        projectId = in.readString();
        packageId = in.readString();
        mobileNo = in.readString();
        packageName = in.readString();
        projectName = in.readString();
        state = in.readString();
        priority = in.readString();
        isPrimary = in.readInt();
        isProject = in.readInt();
        jsonDetails = in.readString();
        jsonHeader = in.readString();
        formId = in.readString();
        lastSyncTime = in.readString();
        distanceInMeter = in.readString();
    }

    /**
     * Sets only identifiers, names and the four type fields; id stays 0 and priority and details
     * stay null, so priority sorts treat the project as having no priority and location sorts need
     * details first.
     */
    public ProjectModel(String projectId, String packageId, String projectName, String
            packageName, String
                                projectType, String type, String userType, String customType) {
        this.projectId = projectId;
        this.packageId = packageId;
        this.projectName = projectName;
        this.packageName = packageName;
        this.projectType = projectType;
        this.type = type;
        this.userType = userType;
        this.customType = customType;
    }

    /**
     * Sets the parsed details and headers but leaves id at 0 and state, priority and lastSyncTime
     * null; projectPriority is a separate field that the comparisons never read.
     */
    public ProjectModel(String ppid, String projectId, String packageId, String projectName, String
            packageName, String
                                projectType, String type, String userType, String customType, Details
                                details,
                        ArrayList<Header> headerArrayList, String mobileNo, String projectState,
                        String projectPriority, int isPrimary, int isProject,
                        String jsonDetails,
                        String jsonHeader, String formId) {

        this.ppId = ppid;
        this.projectId = projectId;
        this.packageId = packageId;
        this.projectName = projectName;
        this.packageName = packageName;
        this.projectType = projectType;
        this.type = type;
        this.userType = userType;
        this.customType = customType;
        this.projectState = projectState;
        this.projectPriority = projectPriority;
        this.details = details;
        this.headerArrayList = headerArrayList;
        this.mobileNo = mobileNo;
        this.isPrimary = isPrimary;
        this.isProject = isProject;
        this.jsonDetails = jsonDetails;
        this.jsonHeader = jsonHeader;
        this.formId = formId;
    }


    /**
     * Writes the static user location, so the value applies to every instance's comparisons, not
     * just this one.
     */
    public void setLocation(Location userLatLng) {
        currentUserLatLng = userLatLng;
    }

    /**
     * Like setLocation this sets static state; set it before sorting, because changing it during a
     * sort mixes two orderings.
     */
    public void setSortMode(int mode) {
        sortMode = mode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(projectType);
        dest.writeString(type);
        dest.writeString(userType);
        dest.writeString(customType);
        dest.writeString(projectState);
        dest.writeString(projectPriority);
        // details is written with flags 0 and read back with the Details class loader; headers use
        // the typed-list form that Header.CREATOR reads.
        dest.writeParcelable(details, 0);
        dest.writeTypedList(headerArrayList);
        dest.writeInt(id);
        dest.writeString(ppId);
        dest.writeString(projectId);
        dest.writeString(packageId);
        dest.writeString(mobileNo);
        dest.writeString(packageName);
        dest.writeString(projectName);
        dest.writeString(state);
        dest.writeString(priority);
        dest.writeInt(isPrimary);
        dest.writeInt(isProject);
        dest.writeString(jsonDetails);
        dest.writeString(jsonHeader);
        dest.writeString(formId);
        dest.writeString(lastSyncTime);
        dest.writeString(distanceInMeter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(ProjectModel o) {
        if (sortMode == 0) {
            return comparePriority(o);
        } else if (sortMode == 1) {
            return compareLocation(o);
        }
        if (sortMode == 2) {


            // Mode 2: when both lack a GPS latitude they fall back to priority order; otherwise a
            // project with a latitude sorts first, and two with latitudes compare by distance.
            // Example: this has a latitude and o does not, so the result is -1 and this comes
            // first.
            if (TextUtils.isEmpty(Utils.checkNullability(this.details.mitGps.value.lat))
                    &&
                    TextUtils.isEmpty(Utils.checkNullability(o.details.mitGps.value.lat))) {
                return comparePriority(o);
            } else {

                if (TextUtils.isEmpty(Utils.checkNullability(o.details.mitGps.value.lat))) {
                    return -1;
                } else if (TextUtils.isEmpty(Utils.checkNullability(this.details.mitGps.value
                        .lat))) {
                    return 1;
                }
                return compareLocation(o);
            }
        } else if (sortMode == 3) {
            // Mode 3: projects with a priority come before those without; two without compare by
            // distance and two with go to comparePriorityWithGPS, which needs both priorities
            // non-null.
            if (this.priority == null && o.priority == null) {
                return compareLocation(o);
            } else if (o.priority == null) {
                return -1;
            } else if (this.priority == null) {
                return 1;
            }
            return comparePriorityWithGPS(o);
        } else if (sortMode == 4) {
            // Mode 4 compares package names ignoring case; a null packageName on either side
            // throws NullPointerException.
            return comparePackageName(o);
        }
        // Reached for any sortMode other than 0 to 4, so every pair ties and a stable sort such as
        // Collections.sort keeps the input order.
        return 0;
    }

    private int comparePackageName(ProjectModel o) {
        return this.packageName.compareToIgnoreCase(o.packageName);
    }

    /**
     * A project without a priority sorts before one that has it. Names match ignoring case,
     * ascending CRITICAL, HIGH, LOW, then any other name.
     */
    private int comparePriority(ProjectModel o) {
        if (this.priority == null && o.priority == null) {
            return 0;
        } else if (o.priority == null) {
            return 1;
        } else if (this.priority == null) {
            return -1;
        }
        // Worked case: this is HIGH and o is CRITICAL, so this branch returns 1 and the HIGH
        // project sorts after; with the roles swapped the HIGH branch below returns -1.
        if (o.priority.equalsIgnoreCase("CRITICAL")) {
            if (this.priority.equalsIgnoreCase("CRITICAL")) {
                return 0;
            } else if (this.priority.equalsIgnoreCase("HIGH")) {
                return 1;
            } else if (this.priority.equalsIgnoreCase("LOW")) {
                return 1;
            }
            return 1;
        } else if (o.priority.equalsIgnoreCase("LOW")) {
            if (this.priority.equalsIgnoreCase("CRITICAL")) {
                return -1;
            } else if (this.priority.equalsIgnoreCase("HIGH")) {
                return -1;
            } else if (this.priority.equalsIgnoreCase("LOW")) {
                return 0;
            }
            return 1;
        } else if (o.priority.equalsIgnoreCase("HIGH")) {
            if (this.priority.equalsIgnoreCase("CRITICAL")) {
                return -1;
            } else if (this.priority.equalsIgnoreCase("HIGH")) {
                return 0;
            } else if (this.priority.equalsIgnoreCase("LOW")) {
                return 1;
            }
            return 1;
        }
        // o has some other priority, which sorts after the three known names.
        if (this.priority.equalsIgnoreCase("CRITICAL") || this.priority.equalsIgnoreCase("HIGH")
                || this.priority.equalsIgnoreCase("LOW")) {
            return -1;
        }
        return 0;

    }

    private int compareLocation(ProjectModel o) {
        // A project counts as having a location when its checked latitude string is not empty;
        // details, mitGps and value must be non-null on both projects.
        if (TextUtils.isEmpty(Utils.checkNullability(this.details.mitGps.value.lat))
                &&
                TextUtils.isEmpty(Utils.checkNullability(o.details.mitGps.value.lat))) {
            return 0;
        } else {
            if (TextUtils.isEmpty(Utils.checkNullability(o.details.mitGps.value.lat))) {
                return -1;
            } else if (TextUtils.isEmpty(Utils.checkNullability(this.details.mitGps.value.lat))) {
                return 1;
            }
        }
        // Distances are measured in meters from the shared user location with Location.distanceTo;
        // lat and lon are parsed with Double.parseDouble, which throws NumberFormatException on
        // text that is not a number.
        Location userLoc = new Location("");
        userLoc.setLatitude(currentUserLatLng.getLatitude());
        userLoc.setLongitude(currentUserLatLng.getLongitude());
        Location loc1 = new Location("");
        if (TextUtils.isEmpty(Utils.checkNullability(this.details.mitGps.value.lat))) {
            loc1.setLatitude(0.0);
            loc1.setLongitude(0.0);
        } else {
            loc1.setLatitude(Double.parseDouble(this.details.mitGps.value.lat));
            loc1.setLongitude(Double.parseDouble(this.details.mitGps.value.lon));
        }
        Location loc2 = new Location("");
        if (TextUtils.isEmpty(Utils.checkNullability(o.details.mitGps.value.lat))) {
            loc2.setLatitude(0.0);
            loc2.setLongitude(0.0);
        } else {
            loc2.setLatitude(Double.parseDouble(o.details.mitGps.value.lat));
            loc2.setLongitude(Double.parseDouble(o.details.mitGps.value.lon));
        }
        float distanceInMeters1 = userLoc.distanceTo(loc1);
        // Only this side's distance is cached in distanceInMeter; o's field is left alone, so
        // which objects get a value depends on the side they took in the sort's comparisons.
        distanceInMeter = distanceInMeters1 + "";

        float distanceInMeters2 = userLoc.distanceTo(loc2);
        // Example: 120.5 m for this against 300 m for o gives a negative result, so the nearer
        // project comes first.
        return Float.compare(distanceInMeters1, distanceInMeters2);
    }

    /**
     * Same ranking as comparePriority, CRITICAL, HIGH, LOW, then any other name, but two projects
     * with the same known priority, or two with other names, are ordered by distance instead of
     * tying. Both priorities must be non-null.
     */
    private int comparePriorityWithGPS(ProjectModel o) {
        if (o.priority.equalsIgnoreCase("CRITICAL")) {
            if (this.priority.equalsIgnoreCase("CRITICAL")) {
                return compareLocation(o);
            } else if (this.priority.equalsIgnoreCase("HIGH")) {
                return 1;
            } else if (this.priority.equalsIgnoreCase("LOW")) {
                return 1;
            }
            return 1;
        } else if (o.priority.equalsIgnoreCase("LOW")) {
            if (this.priority.equalsIgnoreCase("CRITICAL")) {
                return -1;
            } else if (this.priority.equalsIgnoreCase("HIGH")) {
                return -1;
            } else if (this.priority.equalsIgnoreCase("LOW")) {
                return compareLocation(o);
            }
            return 1;
        } else if (o.priority.equalsIgnoreCase("HIGH")) {
            if (this.priority.equalsIgnoreCase("CRITICAL")) {
                return -1;
            } else if (this.priority.equalsIgnoreCase("HIGH")) {
                return compareLocation(o);
            } else if (this.priority.equalsIgnoreCase("LOW")) {
                return 1;
            }
            return 1;
        } else {
            if (this.priority.equalsIgnoreCase("CRITICAL")) {
                return -1;
            } else if (this.priority.equalsIgnoreCase("HIGH")) {
                return -1;
            } else if (this.priority.equalsIgnoreCase("LOW")) {
                return -1;
            }
            // Neither priority is a known name, so distance decides; for example, two projects
            // labelled MEDIUM compare by how far each is from the user.
            return compareLocation(o);
        }
    }

    @Override
    public String toString() {
        // Prints every instance field in the same order the parcel uses; the static sort settings
        // are left out.
        return "ProjectModel{" +
                "projectType='" + projectType + '\'' +
                ", type='" + type + '\'' +
                ", userType='" + userType + '\'' +
                ", customType='" + customType + '\'' +
                ", projectState='" + projectState + '\'' +
                ", projectPriority='" + projectPriority + '\'' +
                ", details=" + details +
                ", headerArrayList=" + headerArrayList +
                ", id=" + id +
                ", ppId='" + ppId + '\'' +
                ", projectId='" + projectId + '\'' +
                ", packageId='" + packageId + '\'' +
                ", mobileNo='" + mobileNo + '\'' +
                ", packageName='" + packageName + '\'' +
                ", projectName='" + projectName + '\'' +
                ", state='" + state + '\'' +
                ", priority='" + priority + '\'' +
                ", isPrimary=" + isPrimary +
                ", isProject=" + isProject +
                ", jsonDetails='" + jsonDetails + '\'' +
                ", jsonHeader='" + jsonHeader + '\'' +
                ", formId='" + formId + '\'' +
                ", lastSyncTime='" + lastSyncTime + '\'' +
                ", distanceInMeter='" + distanceInMeter + '\'' +
                '}';
    }

    /**
     * Parcel uses this to rebuild objects through the protected Parcel constructor; newArray
     * serves typed array reads.
     */
    public static final Creator<ProjectModel> CREATOR = new Creator<ProjectModel>() {
        @Override
        public ProjectModel createFromParcel(Parcel in) {
            return new ProjectModel(in);
        }

        @Override
        public ProjectModel[] newArray(int size) {
            return new ProjectModel[size];
        }
    };
}
