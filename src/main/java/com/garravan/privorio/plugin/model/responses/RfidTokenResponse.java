/*
 * Describes one RFID token: its id, name, status, master flag, details, three dates and the
 * integer serial numbers it is tied to. It is built from plain values or from an RfidTokenBody.
 * The body constructor converts each date only when it is present, so missing dates stay null. The
 * class has getters but no setters.
 */
package com.garravan.privorio.plugin.model.responses;

import com.garravan.privorio.plugin.model.apibodies.RfidTokenBody;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class RfidTokenResponse {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("status")
    private String status;
    /**
     * A primitive, so it serializes as false rather than being left out when not set to true.
     */
    @SerializedName("master")
    private boolean master;
    @SerializedName("details")
    private String details;
    @SerializedName("expiryDate")
    private Date expiryDate;
    @SerializedName("usedDate")
    private Date usedDate;
    @SerializedName("changedDate")
    private Date changedDate;

    @SerializedName("serialNumbers")
    private List<Integer> serialNumbers;

    /**
     * Stores every argument as given, including null dates and a null serial number list.
     */
    public RfidTokenResponse(final String id, final String name, final String status, final boolean master, final String details, final Date expiryDate, final Date usedDate,
            final Date changedDate, final List<Integer> serialNumbers) {
        super();

        this.id = id;
        this.name = name;
        this.status = status;
        this.master = master;
        this.details = details;
        this.expiryDate = expiryDate;
        this.usedDate = usedDate;
        this.changedDate = changedDate;
        this.serialNumbers = serialNumbers;
    }

    public RfidTokenResponse(final RfidTokenBody body) {
        super();

        this.id = body.getId();
        this.name = body.getName();
        this.status = body.getStatus();
        this.master = body.isMaster();
        this.details = body.getDetails();
        // Each date gets its own null check, so one missing date does not affect the others.
        this.expiryDate = body.getExpiryDate() != null ? new Date(body.getExpiryDate()) : null;
        this.usedDate = body.getUsedDate() != null ? new Date(body.getUsedDate()) : null;
        this.changedDate = body.getChangedDate() != null ? new Date(body.getChangedDate()) : null;
        // Keeps the list reference the body returns; no copy is made here.
        this.serialNumbers = body.getSerialNumbers();
    }

    public Date getChangedDate() {
        return this.changedDate;
    }

    public String getDetails() {
        return this.details;
    }

    public Date getExpiryDate() {
        return this.expiryDate;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public List<Integer> getSerialNumbers() {
        return this.serialNumbers;
    }

    public String getStatus() {
        return this.status;
    }

    public Date getUsedDate() {
        return this.usedDate;
    }

    public boolean isMaster() {
        return this.master;
    }

}
