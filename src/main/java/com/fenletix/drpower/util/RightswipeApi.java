/*
 * Request body for the quantity update; its only serialized field is qty.
 */
package com.fenletix.drpower.util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RightswipeApi {

    @Expose
    @SerializedName("qty")
    public int qty;

    public void setQty(int qty) {
        this.qty = qty;
    }
}
