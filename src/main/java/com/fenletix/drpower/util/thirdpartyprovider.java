/*
 * Gson-mapped body of the third-party sign-in request. setSignin sets every field before posting
 * it, and each JSON key matches its field name.
 */
package com.fenletix.drpower.util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class thirdpartyprovider {
    @Expose
    @SerializedName("provider")
    public String provider;

    /**
     * Left null for providers other than "google" and "facebook". A default Gson instance omits
     * null fields from the JSON.
     */
    @Expose
    @SerializedName("redirectUrl")
    public String redirectUrl;

    /**
     * setSignin sends this as an empty string; the provider token goes in mobileAccessToken
     * instead.
     */
    @Expose
    @SerializedName("code")
    public String code;

    @Expose
    @SerializedName("mobileAccessToken")
    public String mobileAccessToken;

    @Expose
    @SerializedName("deviceToken")
    public String deviceToken;

    /**
     * A primitive, so it serializes as 0 when never set. setSignin sets it to 2.
     */
    @Expose
    @SerializedName("eventApiVersion")
    public int eventApiVersion;

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMobileAccessToken() {
        return mobileAccessToken;
    }

    public void setMobileAccessToken(String mobileAccessToken) {
        this.mobileAccessToken = mobileAccessToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public int getEventApiVersion() {
        return eventApiVersion;
    }

    public void setEventApiVersion(int eventApiVersion) {
        this.eventApiVersion = eventApiVersion;
    }
}
