/*
 * Pairs a PVStatus with a boxed seconds count; both stay null when missing, and with no setters
 * only Gson fills them.
 */
package com.garravan.privorio.plugin.model.apibodies;

import com.garravan.privorio.plugin.model.privorio.PVStatus;

import com.google.gson.annotations.SerializedName;

public class PVStatusBody {

    @SerializedName("pvStatus")
    PVStatus pvStatus;

    @SerializedName("timeLeftSec")
    Integer timeLeftSec;

    public PVStatus getPvStatus() {
        return pvStatus;
    }

    public Integer getTimeLeftSec() {
        return timeLeftSec;
    }
}
