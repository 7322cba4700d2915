/*
 * Read-only definition of one device feature, bound by Jackson through its fields and held by a
 * FeatureBean. CommonUtil.getImagePathFromDevice treats a feature with type 5 and the name "Front
 * Pic" as the device's front photo. range is kept as a raw string.
 */
package com.fenletix.drpower.model;

import org.codehaus.jackson.annotate.JsonAutoDetect;

import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Feature implements Serializable {
    private int id;
    private int featureType;
    private String name;
    private String question;
    private String descr;
    private String range;

    public int getId() {
        return id;
    }

    public int getFeatureType() {
        return featureType;
    }

    public String getName() {
        return name;
    }

    public String getQuestion() {
        return question;
    }

    public String getDescr() {
        return descr;
    }

    public String getRange() {
        return range;
    }
}
