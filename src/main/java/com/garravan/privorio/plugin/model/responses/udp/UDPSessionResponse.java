/*
 * Receives one charging-session record that Gson decodes from JSON, with the annotations mapping
 * keys that contain spaces and brackets onto fields. The class declares no constructor or setters,
 * so values come only from deserialization. Any key absent from the input leaves the Java default.
 * Validity depends on sessionID alone.
 */
package com.garravan.privorio.plugin.model.responses.udp;

import com.google.gson.annotations.SerializedName;

public class UDPSessionResponse {
    @SerializedName("ID")
    private int responseID;
    @SerializedName("Serial")
    private String serialNumber;
    @SerializedName("Sec")
    private long secondsSinceStartup;
    /**
     * A value of -1 marks the record invalid. A missing "Session ID" key leaves 0, which isValid
     * reports as valid.
     */
    @SerializedName("Session ID")
    private long sessionID;
    @SerializedName("started")
    private String chargeStartDate;
    @SerializedName("ended")
    private String chargeEndDate;
    /**
     * Read from "E start", while currentEnergyConsumed comes from "E pres"; both getters return
     * the raw numbers unscaled.
     */
    @SerializedName("E start")
    private long totalEnergyConsumed;
    @SerializedName("E pres")
    private long currentEnergyConsumed;
    /**
     * The numeric "started[s]" and "ended[s]" values sit beside the unparsed "started" and "ended"
     * strings, and nothing here checks that they agree.
     */
    @SerializedName("started[s]")
    private long chargeStartSeconds;
    @SerializedName("ended[s]")
    private long chargeEndSeconds;
    @SerializedName("reason")
    private int terminationReason;
    @SerializedName("RFID tag")
    private String rfidTag;
    @SerializedName("RFID class")
    private String rfidTagClass;
    @SerializedName("timeQ")
    private int clockSyncStatus;
    @SerializedName("Cur HW")
    private int maxHardwareCurrent;

    public String getChargeEndDate() {
        return chargeEndDate;
    }

    public long getChargeEndSeconds() {
        return chargeEndSeconds;
    }

    public String getChargeStartDate() {
        return chargeStartDate;
    }

    public long getChargeStartSeconds() {
        return chargeStartSeconds;
    }

    public int getClockSyncStatus() {
        return clockSyncStatus;
    }

    public long getCurrentEnergyConsumed() {
        return currentEnergyConsumed;
    }

    public int getMaxHardwareCurrent() {
        return maxHardwareCurrent;
    }

    public int getResponseID() {
        return responseID;
    }

    public String getRfidTag() {
        return rfidTag;
    }

    public String getRfidTagClass() {
        return rfidTagClass;
    }

    public long getSecondsSinceStartup() {
        return secondsSinceStartup;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public long getSessionID() {
        return sessionID;
    }

    public int getTerminationReason() {
        return terminationReason;
    }

    public long getTotalEnergyConsumed() {
        return totalEnergyConsumed;
    }

    public boolean isInvalid() {
        return sessionID == -1;
    }

    /**
     * Always the negation of isInvalid: false for a sessionID of -1, and true for 0 or any other
     * value.
     */
    public boolean isValid() {
        return sessionID != -1;
    }
}
