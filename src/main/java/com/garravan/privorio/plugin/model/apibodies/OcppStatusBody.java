/*
 * Pairs a heartbeat time, held as a nullable Long, with a status string, and both can be reset
 * through setters.
 */
package com.garravan.privorio.plugin.model.apibodies;

import com.google.gson.annotations.SerializedName;

public class OcppStatusBody {
    /**
     * The JSON key is spelled lastHearbeat, so incoming JSON must use that exact spelling to fill
     * this field.
     */
    @SerializedName("lastHearbeat")
    private Long lastHeartbeat;

    @SerializedName("status")
    private String status;

    public OcppStatusBody(Long lastHeartbeat, String status) {
        this.lastHeartbeat = lastHeartbeat;
        this.status = status;
    }

    public Long getLastHeartbeat() {
        return lastHeartbeat;
    }

    public String getStatus() {
        return status;
    }

    public void setLastHeartbeat(Long lastHeartbeat) {
        this.lastHeartbeat = lastHeartbeat;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
