/*
 * Request body for a login with write-only fields. No code in this class reads them back, so
 * whatever serializes it must read the fields directly, and their names become the JSON keys.
 */
package com.fenletix.drpower.model;

public class LoginBody {
    private String email;
    private String password;
    private String op;
    private String deviceToken;
    private String eventApiVersion;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setEventApiVersion(String eventApiVersion) {
        this.eventApiVersion = eventApiVersion;
    }
}
