/*
 * Holds one RFID token record under same-named JSON keys. Its three dates are stored as Long
 * values taken from each response date's getTime(). It can be built from explicit values, copied
 * from an RfidTokenResponse, or created from an id alone with status ACCEPTED. Every field also
 * has a setter, so a token can be edited before it is sent.
 */
package com.garravan.privorio.plugin.model.apibodies;

import com.garravan.privorio.plugin.model.responses.RfidTokenResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RfidTokenBody {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("status")
    private String status;

    /**
     * A primitive boolean, so a token built from an id alone has master false.
     */
    @SerializedName("master")
    private boolean master;

    @SerializedName("details")
    private String details;

    /**
     * The three dates are boxed Long values, so a missing date stays null rather than 0.
     */
    @SerializedName("expiryDate")
    private Long expiryDate;

    @SerializedName("usedDate")
    private Long usedDate;

    @SerializedName("changedDate")
    private Long changedDate;

    /**
     * Stays null when built from an id alone or parsed without the key.
     */
    @SerializedName("serialNumbers")
    private List<Integer> serialNumbers = null;

    /**
     * Accepts every field as given, including null dates and a null list.
     */
    public RfidTokenBody(String id, String name, String status, boolean master, String details, Long expiryDate, Long usedDate, Long changedDate, List<Integer> serialNumbers) {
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

    /**
     * Copies the response field by field; each date becomes its getTime() value, or null when
     * absent, so a missing date does not throw here.
     */
    public RfidTokenBody(RfidTokenResponse rfidTokenResponse) {
        this.id = rfidTokenResponse.getId();
        this.name = rfidTokenResponse.getName();
        this.status = rfidTokenResponse.getStatus();
        this.master = rfidTokenResponse.isMaster();
        this.details = rfidTokenResponse.getDetails();
        this.expiryDate = rfidTokenResponse.getExpiryDate() != null ? rfidTokenResponse.getExpiryDate().getTime() : null;
        this.usedDate = rfidTokenResponse.getUsedDate() != null ? rfidTokenResponse.getUsedDate().getTime() : null;
        this.changedDate = rfidTokenResponse.getChangedDate() != null ? rfidTokenResponse.getChangedDate().getTime() : null;
        // The list is assigned exactly as the response returns it; no copy is made here.
        this.serialNumbers = rfidTokenResponse.getSerialNumbers();
    }

    /**
     * The status string matches the name of AcceptStatus.ACCEPTED; the other fields stay null.
     */
    public RfidTokenBody(String id) {
        this.id = id;
        this.status = "ACCEPTED";
    }

    public Long getChangedDate() {
        return changedDate;
    }

    public String getDetails() {
        return details;
    }

    public Long getExpiryDate() {
        return expiryDate;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Integer> getSerialNumbers() {
        return serialNumbers;
    }

    public String getStatus() {
        return status;
    }

    public Long getUsedDate() {
        return usedDate;
    }

    public boolean isMaster() {
        return master;
    }

    public void setChangedDate(Long changedDate) {
        this.changedDate = changedDate;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setExpiryDate(Long expiryDate) {
        this.expiryDate = expiryDate;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSerialNumbers(List<Integer> serialNumbers) {
        this.serialNumbers = serialNumbers;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUsedDate(Long usedDate) {
        this.usedDate = usedDate;
    }
}
