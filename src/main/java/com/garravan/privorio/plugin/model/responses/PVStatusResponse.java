package com.garravan.privorio.plugin.model.responses;

import com.garravan.privorio.plugin.model.apibodies.PVStatusBody;
import com.garravan.privorio.plugin.model.privorio.PVStatus;

import j8.c_2;

public class PVStatusResponse {

    @c_2("status")
    PVStatus status;

    @c_2("timeLeft")
    Integer timeLeft;

    public PVStatusResponse(final PVStatusBody pvStatusBody) {
        this.status = pvStatusBody.getPvStatus();
        // timeLeft holds seconds, taken from getTimeLeftSec. Neither the field name nor its key
        // carries the unit.
        this.timeLeft = pvStatusBody.getTimeLeftSec();
    }

    public PVStatusResponse(final PVStatus status, final Integer timeLeft) {
        this.status = status;
        this.timeLeft = timeLeft;
    }

}
