package com.garravan.privorio.plugin.model.responses.udp;

import j8.c_2;

/**
 * No constructor or setter exists, so only deserialization fills these fields; an instance built
 * otherwise holds zeros and nulls.
 */
public class UDPSessionResponse {
    @c_2("ID")
    private int responseID;
    @c_2("Serial")
    private String serialNumber;
    @c_2("Sec")
    private long secondsSinceStartup;
    @c_2("Session ID")
    private long sessionID;
    @c_2("started")
    private String chargeStartDate;
    @c_2("ended")
    private String chargeEndDate;
    @c_2("E start")
    private long totalEnergyConsumed;
    @c_2("E pres")
    private long currentEnergyConsumed;
    @c_2("started[s]")
    private long chargeStartSeconds;
    @c_2("ended[s]")
    private long chargeEndSeconds;
    @c_2("reason")
    private int terminationReason;
    @c_2("RFID tag")
    private String rfidTag;
    @c_2("RFID class")
    private String rfidTagClass;
    @c_2("timeQ")
    private int clockSyncStatus;
    @c_2("Cur HW")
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

    /**
     * Only a session ID of exactly -1 is invalid, so a default ID of 0 counts as valid. isInvalid
     * and isValid are always each other's negation.
     */
    public boolean isInvalid() {
        return sessionID == -1;
    }

    public boolean isValid() {
        return sessionID != -1;
    }
}
