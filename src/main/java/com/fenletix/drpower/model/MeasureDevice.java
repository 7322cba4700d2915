/*
 * Read-only description of a measuring device, bound by Jackson through its private fields. Every
 * value is a string, including id, unlike the int id of Device. The buy text and link, and the two
 * help texts, are kept exactly as received.
 */
package com.fenletix.drpower.model;

import org.codehaus.jackson.annotate.JsonAutoDetect;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class MeasureDevice {
    private String id;
    private String name;
    private String descr;
    private String buyText;
    private String buyUrl;
    private String idlewHelp;
    private String annkwhHelp;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescr() {
        return descr;
    }

    public String getBuyText() {
        return buyText;
    }

    public String getBuyUrl() {
        return buyUrl;
    }

    public String getIdlewHelp() {
        return idlewHelp;
    }

    public String getAnnkwhHelp() {
        return annkwhHelp;
    }
}
