/*
 * Holds an OCPP heartbeat time and status string, set directly or copied from an OcppStatusBody.
 */
package com.garravan.privorio.plugin.model.responses;

import com.garravan.privorio.plugin.model.apibodies.OcppStatusBody;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class OcppStatusResponse {

    @SerializedName("lastHeartbeat")
    private Date lastHeartbeat;
    @SerializedName("status")
    private String status;

    public OcppStatusResponse(final Date lastHeartbeat, final String status) {
        this.lastHeartbeat = lastHeartbeat;
        this.status = status;
    }

    public OcppStatusResponse(final OcppStatusBody ocppStatusBody) {
        // A missing heartbeat stays null instead of becoming a Date, so by default Gson omits it
        // from the output; the status string is copied unchanged.
        this.lastHeartbeat = ocppStatusBody.getLastHeartbeat() != null ? new Date(ocppStatusBody.getLastHeartbeat()) : null;
        this.status = ocppStatusBody.getStatus();
    }

    public Date getLastHeartbeat() {
        return this.lastHeartbeat;
    }

    public String getStatus() {
        return this.status;
    }

    public void setLastHeartbeat(final Date lastHeartbeat) {
        this.lastHeartbeat = lastHeartbeat;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

}
