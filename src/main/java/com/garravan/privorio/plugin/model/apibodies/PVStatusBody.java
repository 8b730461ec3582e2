package com.garravan.privorio.plugin.model.apibodies;

import com.garravan.privorio.plugin.model.privorio.PVStatus;

import j8.c_2;

/**
 * There are no setters or constructor. Both fields stay null until filled from outside.
 */
public class PVStatusBody {

    @c_2("pvStatus")
    PVStatus pvStatus;

    @c_2("timeLeftSec")
    Integer timeLeftSec;

    public PVStatus getPvStatus() {
        return pvStatus;
    }

    public Integer getTimeLeftSec() {
        return timeLeftSec;
    }
}
