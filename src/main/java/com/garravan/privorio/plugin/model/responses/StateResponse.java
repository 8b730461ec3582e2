package com.garravan.privorio.plugin.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Pairs a privorio serial number with its state; both are stored as given, null included.
 */
public class StateResponse {
    @SerializedName("serialNumber")
    private String serialNumber;
    @SerializedName("state")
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
