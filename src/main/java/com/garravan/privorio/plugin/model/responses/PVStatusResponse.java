/*
 * Carries a PV status and a remaining time for serialization only; there are no getters, so Gson
 * reads the fields directly.
 */
package com.garravan.privorio.plugin.model.responses;

import com.garravan.privorio.plugin.model.apibodies.PVStatusBody;
import com.garravan.privorio.plugin.model.privorio.PVStatus;

import com.google.gson.annotations.SerializedName;

public class PVStatusResponse {

    @SerializedName("status")
    PVStatus status;

    @SerializedName("timeLeft")
    Integer timeLeft;

    public PVStatusResponse(final PVStatusBody pvStatusBody) {
        this.status = pvStatusBody.getPvStatus();
        // timeLeft takes the body's getTimeLeftSec value unchanged.
        this.timeLeft = pvStatusBody.getTimeLeftSec();
    }

    public PVStatusResponse(final PVStatus status, final Integer timeLeft) {
        this.status = status;
        this.timeLeft = timeLeft;
    }

}
