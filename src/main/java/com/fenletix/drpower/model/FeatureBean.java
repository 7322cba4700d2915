/*
 * Pairs a Feature with this device's value for it, held as a string. The value has a setter so it
 * can be changed after loading, and getImagePathFromDevice reads it as the photo's server path.
 */
package com.fenletix.drpower.model;

import org.codehaus.jackson.annotate.JsonAutoDetect;

import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class FeatureBean implements Serializable {
    private Feature feature;
    private String value;

    public Feature getFeature() {
        return feature;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
