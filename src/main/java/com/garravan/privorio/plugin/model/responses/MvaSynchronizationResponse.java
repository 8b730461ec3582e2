package com.garravan.privorio.plugin.model.responses;

import j8.c_2;

/**
 * The message is serialized under the key "msg", not "message". Clients must read that name.
 */
public class MvaSynchronizationResponse {

    @c_2("missingRecords")
    private int missingRecords;
    @c_2("msg")
    private String message;

    public MvaSynchronizationResponse(int missingRecords, String message) {
        this.missingRecords = missingRecords;
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public int getMissingRecords() {
        return this.missingRecords;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setMissingRecords(final int missingRecords) {
        this.missingRecords = missingRecords;
    }

}
