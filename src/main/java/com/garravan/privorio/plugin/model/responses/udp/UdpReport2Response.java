package com.garravan.privorio.plugin.model.responses.udp;

import j8.c_2;

/**
 * Only deserialization fills these fields; any field missing from the report reads as 0 or null.
 */
public class UdpReport2Response {
    @c_2("ID")
    private int reportId;
    @c_2("Serial")
    private String serialNumber;
    @c_2("Sec")
    private long secondsSinceStartup;
    @c_2("State")
    private int chargingState;
    @c_2("Error1")
    private int error1;
    @c_2("Error2")
    private int error2;
    @c_2("Plug")
    private int plugStatus;
    @c_2("AuthON")
    private int authOn;
    @c_2("Authreq")
    private int authRequired;
    @c_2("Enable sys")
    private int enableSys;
    @c_2("Enable user")
    private int enableUser;
    @c_2("Max curr")
    private int maxCurrent;
    @c_2("Max curr %")
    private int maxCurrentPercent;
    @c_2("Curr HW")
    private int maxCurrentHardware;
    @c_2("Curr user")
    private int currentSetByUser;
    @c_2("Curr FS")
    private int currentFailsafe;
    @c_2("Tmo FS")
    private int timeoutFailsafe;
    @c_2("Curr timer")
    private int currentTimer;
    @c_2("Tmo CT")
    private long timeoutCurrentTimer;
    @c_2("Setenergy")
    private long setEnergy;
    @c_2("Input")
    private int input;
    @c_2("Output")
    private long output;

    /**
     * Returns the raw "Enable sys" integer rather than a boolean; callers interpret the value.
     */
    public int canBeEnabled() {
        return enableSys;
    }

    /**
     * Raw code. PrivorioResponse maps codes 0 to 5 to state names and leaves any other code
     * unmapped.
     */
    public int getChargingState() {
        return chargingState;
    }

    public int getCurrentFailsafe() {
        return currentFailsafe;
    }

    public int getCurrentSetByUser() {
        return currentSetByUser;
    }

    public int getCurrentTimer() {
        return currentTimer;
    }

    public int getError1() {
        return error1;
    }

    public int getError2() {
        return error2;
    }

    public int getInput() {
        return input;
    }

    public int getMaxCurrent() {
        return maxCurrent;
    }

    public int getMaxCurrentHardware() {
        return maxCurrentHardware;
    }

    public int getMaxCurrentPercent() {
        return maxCurrentPercent;
    }

    public long getOutput() {
        return output;
    }

    public int getPlugStatus() {
        return plugStatus;
    }

    public int getReportId() {
        return reportId;
    }

    public long getSecondsSinceStartup() {
        return secondsSinceStartup;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public long getSetEnergy() {
        return setEnergy;
    }

    public long getTimeoutCurrentTimer() {
        return timeoutCurrentTimer;
    }

    public int getTimeoutFailsafe() {
        return timeoutFailsafe;
    }

    /**
     * Like the other is-methods here, returns the raw report integer, not a boolean.
     */
    public int isAuthorizationActivated() {
        return authOn;
    }

    public int isAuthorizationRequired() {
        return authRequired;
    }

    /**
     * Reads "Enable user", not "Enable sys"; canBeEnabled returns the latter.
     */
    public int isDeviceEnabled() {
        return enableUser;
    }
}
