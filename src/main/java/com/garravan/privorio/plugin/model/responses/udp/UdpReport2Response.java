/*
 * Receives UDP report 2 as decoded by Gson: charging state, error codes, plug and authorization
 * status, enable flags, current limits with failsafe and timer settings, an energy setpoint, and
 * input and output values. Getters hand back the raw numbers without conversion. This includes the
 * is- and can- accessors, which return ints rather than booleans, so callers must interpret the
 * codes themselves. PrivorioResponse's UDP constructor reads chargingState, maxCurrent and
 * maxCurrentHardware from this report.
 */
package com.garravan.privorio.plugin.model.responses.udp;

import com.google.gson.annotations.SerializedName;

public class UdpReport2Response {
    @SerializedName("ID")
    private int reportId;
    @SerializedName("Serial")
    private String serialNumber;
    @SerializedName("Sec")
    private long secondsSinceStartup;
    @SerializedName("State")
    private int chargingState;
    @SerializedName("Error1")
    private int error1;
    @SerializedName("Error2")
    private int error2;
    @SerializedName("Plug")
    private int plugStatus;
    @SerializedName("AuthON")
    private int authOn;
    @SerializedName("Authreq")
    private int authRequired;
    @SerializedName("Enable sys")
    private int enableSys;
    @SerializedName("Enable user")
    private int enableUser;
    /**
     * PrivorioResponse stores this "Max curr" value as currentOffered, while the hardware limit
     * below becomes its maxCurrent.
     */
    @SerializedName("Max curr")
    private int maxCurrent;
    @SerializedName("Max curr %")
    private int maxCurrentPercent;
    @SerializedName("Curr HW")
    private int maxCurrentHardware;
    @SerializedName("Curr user")
    private int currentSetByUser;
    @SerializedName("Curr FS")
    private int currentFailsafe;
    @SerializedName("Tmo FS")
    private int timeoutFailsafe;
    @SerializedName("Curr timer")
    private int currentTimer;
    @SerializedName("Tmo CT")
    private long timeoutCurrentTimer;
    @SerializedName("Setenergy")
    private long setEnergy;
    @SerializedName("Input")
    private int input;
    @SerializedName("Output")
    private long output;

    /**
     * Returns the "Enable sys" code unchanged rather than a boolean; no value is treated as true
     * or false here.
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
     * Returns the raw "AuthON" code; callers decide which values mean active.
     */
    public int isAuthorizationActivated() {
        return authOn;
    }

    /**
     * Returns the raw "Authreq" code.
     */
    public int isAuthorizationRequired() {
        return authRequired;
    }

    /**
     * Returns the raw "Enable user" code, despite the is- prefix.
     */
    public int isDeviceEnabled() {
        return enableUser;
    }
}
