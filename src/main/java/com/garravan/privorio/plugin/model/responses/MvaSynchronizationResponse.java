/*
 * Reports a synchronization result as a count of missing records plus a message. The message is
 * written to JSON under the short key "msg", not the field name.
 */
package com.garravan.privorio.plugin.model.responses;

import com.google.gson.annotations.SerializedName;

public class MvaSynchronizationResponse {

    @SerializedName("missingRecords")
    private int missingRecords;
    @SerializedName("msg")
    private String message;

    /**
     * Both values are stored as given, with no range check on the count.
     */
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
