/*
 * Gson request body holding a single utilityId, which performUtilityRegistration sets to "hea".
 */
package com.fenletix.drpower.util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class newutilityreigistration {
    @Expose
    @SerializedName("utilityId")
    String utilityId;

    public String getUtilityId() {
        return utilityId;
    }

    public void setUtilityId(String utilityId) {
        this.utilityId = utilityId;
    }
}
