/*
 * Serializable record of two int percentages and two lists of Integer device ids. Setters store
 * values without range checks, so a value such as 150 or -1 passes through as it is.
 */
package com.fenletix.drpower.model;

import java.io.Serializable;
import java.util.List;

public class Progress implements Serializable {
    int percentEstimated;
    int percentIdentified;
    /**
     * The lists are stored by reference, so changing a list after passing it to a setter also
     * changes what this object returns.
     */
    List<Integer> hogDeviceIds;
    List<Integer> recoDeviceIds;

    public int getPercentEstimated() {
        return percentEstimated;
    }

    public void setPercentEstimated(int percentEstimated) {
        this.percentEstimated = percentEstimated;
    }

    public int getPercentIdentified() {
        return percentIdentified;
    }

    public void setPercentIdentified(int percentIdentified) {
        this.percentIdentified = percentIdentified;
    }

    public List<Integer> getHogDeviceIds() {
        return hogDeviceIds;
    }

    public void setHogDeviceIds(List<Integer> hogDeviceIds) {
        this.hogDeviceIds = hogDeviceIds;
    }

    public List<Integer> getRecoDeviceIds() {
        return recoDeviceIds;
    }

    public void setRecoDeviceIds(List<Integer> recoDeviceIds) {
        this.recoDeviceIds = recoDeviceIds;
    }
}
