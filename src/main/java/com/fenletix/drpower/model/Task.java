/*
 * Read-only task of a Device, bound by Jackson through its fields. It has no setters, so removed,
 * completed and savings keep the values they were loaded with.
 */
package com.fenletix.drpower.model;

import org.codehaus.jackson.annotate.JsonAutoDetect;

import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Task implements Serializable {
    private int id;
    private String name;
    private String prompt;
    private int savings;
    private String moreInfoUrl;
    private boolean removed;
    private boolean completed;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrompt() {
        return prompt;
    }

    public int getSavings() {
        return savings;
    }

    public String getMoreInfoUrl() {
        return moreInfoUrl;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isCompleted() {
        return completed;
    }
}
