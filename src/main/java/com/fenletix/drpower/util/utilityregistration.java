/*
 * Gson-annotated model of a utility registration record, with seven exposed fields and plain
 * accessors.
 */
package com.fenletix.drpower.util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class utilityregistration {

    /**
     * The field is named provider, but it maps to the JSON key "utilityId".
     */
    @Expose
    @SerializedName("utilityId")
    public String provider;

    @Expose
    @SerializedName("code")
    public String code;

    @Expose
    @SerializedName("cisrId")
    public String cisrId;

    @Expose
    @SerializedName("scope")
    public String scope;

    /**
     * Read and written through getStatestring and setStatestring rather than a getState pair.
     */
    @Expose
    @SerializedName("state")
    public String state;

    @Expose
    @SerializedName("upid")
    public String upid;

    /**
     * A primitive int, so when Gson parses JSON without an "idlew" key it stays at 0.
     */
    @Expose
    @SerializedName("idlew")
    public int idlew;

    public int getIdlew() {
        return idlew;
    }

    public void setIdlew(int idlew) {
        this.idlew = idlew;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCisrId() {
        return cisrId;
    }

    public void setCisrId(String cisrId) {
        this.cisrId = cisrId;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getStatestring() {
        return state;
    }

    public void setStatestring(String state) {
        this.state = state;
    }

    public String getUpid() {
        return upid;
    }

    public void setUpid(String upid) {
        this.upid = upid;
    }
}
