/*
 * Groups a Progress record with a list of Device entries under q, through plain getters and
 * setters with no copying or checks.
 */
package com.fenletix.drpower.model;

import java.util.List;

public class InventoryQ {
    Progress progress;
    List<Device> q;

    public Progress getProgress() {
        return progress;
    }

    public void setProgress(Progress progress) {
        this.progress = progress;
    }

    public List<Device> getQ() {
        return q;
    }

    public void setQ(List<Device> q) {
        this.q = q;
    }
}
