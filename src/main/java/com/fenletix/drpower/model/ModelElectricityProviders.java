/*
 * Serializable bean holding a provider name, an int image id and two address strings. Every field
 * is public, so callers can bypass the getters and setters, which add no checks.
 */
package com.fenletix.drpower.model;

import java.io.Serializable;

/**
 * Serializable works here because every field is a String or an int, so an instance can be passed
 * as a Bundle or Intent extra.
 */
public class ModelElectricityProviders implements Serializable {
    public String strProviderName;
    public int iImageId;
    public String strFirstAddress;
    public String strSecondAddress;

    public String getStrFirstAddress() {
        return strFirstAddress;
    }

    public void setStrFirstAddress(String strFirstAddress) {
        this.strFirstAddress = strFirstAddress;
    }

    public String getStrSecondAddress() {
        return strSecondAddress;
    }

    public void setStrSecondAddress(String strSecondAddress) {
        this.strSecondAddress = strSecondAddress;
    }


    public int getiImageId() {
        return iImageId;
    }

    public void setiImageId(int iImageId) {
        this.iImageId = iImageId;
    }

    public String getStrProviderName() {
        return strProviderName;
    }

    public void setStrProviderName(String strProviderName) {
        this.strProviderName = strProviderName;
    }
}
