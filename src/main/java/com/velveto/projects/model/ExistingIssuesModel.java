/*
 * Immutable holder for an issue's id, type and location; the constructor takes type before
 * location, unlike the field order.
 */
package com.velveto.projects.model;

public class ExistingIssuesModel {
    public final String id;
    public final String location;
    public final String type;

    public ExistingIssuesModel(String id, String type, String location) {
        this.id = id;
        this.location = location;
        this.type = type;
    }
}
