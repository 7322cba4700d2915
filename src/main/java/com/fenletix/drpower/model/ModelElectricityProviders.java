package com.fenletix.drpower.model;

import java.io.Serializable;

public class ModelElectricityProviders implements Serializable {
    public static String strProviderName;
    public static int iImageId;
    public static String strFirstAddress;
    public static String strSecondAddress;

    public static String getStrFirstAddress() {
        return strFirstAddress;
    }

    public static void setStrFirstAddress(String strFirstAddress) {
        ModelElectricityProviders.strFirstAddress = strFirstAddress;
    }

    public static String getStrSecondAddress() {
        return strSecondAddress;
    }

    public static void setStrSecondAddress(String strSecondAddress) {
        ModelElectricityProviders.strSecondAddress = strSecondAddress;
    }


    public static int getiImageId() {
        return iImageId;
    }

    public void setiImageId(int iImageId) {
        this.iImageId = iImageId;
    }

    public static String getStrProviderName() {
        return strProviderName;
    }

    public void setStrProviderName(String strProviderName) {
        this.strProviderName = strProviderName;
    }
}
