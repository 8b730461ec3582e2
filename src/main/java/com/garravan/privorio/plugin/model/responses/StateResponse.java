package com.garravan.privorio.plugin.model.responses;

import j8.c_2;

/**
 * Pairs a privorio serial number with its state; both are stored as given, null included.
 */
public class StateResponse {
    @c_2("serialNumber")
    private String serialNumber;
    @c_2("state")
    private String state;

    public StateResponse(String serialNumber, String state) {
        this.serialNumber = serialNumber;
        this.state = state;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getState() {
        return state;
    }
}
