/*
 * Mutable, Gson-mapped settings for one device, identified by serial number and number. Every
 * field has a getter and a setter, and none of them checks its value.
 */
package com.garravan.privorio.plugin.model.options;

import com.google.gson.annotations.SerializedName;

/**
 * The privorio options, specifying parameters, such as number and failsafe current, of a certain privorio.
 */
@SuppressWarnings("unused")
public class PrivorioOptions {

    @SerializedName("serialNumber")
    private String serialNumber;

    /**
     * A primitive int, so it is 0 when unset and never null.
     */
    @SerializedName("number")
    private int number;

    @SerializedName("alias")
    private String alias;

    /**
     * maxPhases and failsafeCurrent are Integer, so they can be null, and by default Gson leaves
     * null fields out of the JSON.
     */
    @SerializedName("maxPhases")
    private Integer maxPhases;

    /**
     * phaseUsed and state are free strings; nothing here limits them to a fixed set of values.
     */
    @SerializedName("phaseUsed")
    private String phaseUsed;

    @SerializedName("state")
    private String state;

    @SerializedName("failsafeCurrent")
    private Integer failsafeCurrent;

    /**
     * Creates the privorio options with the given parameters.
     */
    public PrivorioOptions(String serialNumber, int number, String alias, Integer maxPhases, String phaseUsed, String state, Integer failsafeCurrent) {
        this.serialNumber = serialNumber;
        this.number = number;
        this.alias = alias;
        this.maxPhases = maxPhases;
        this.phaseUsed = phaseUsed;
        this.state = state;
        this.failsafeCurrent = failsafeCurrent;
    }


    public String getAlias() {
        return alias;
    }

    /**
     * Unboxing this or getMaxPhases into an int throws NullPointerException when the value was
     * never set.
     */
    public Integer getFailsafeCurrent() {
        return failsafeCurrent;
    }

    public Integer getMaxPhases() {
        return maxPhases;
    }

    public int getNumber() {
        return number;
    }

    public String getPhaseUsed() {
        return phaseUsed;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getState() {
        return state;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setFailsafeCurrent(Integer failsafeCurrent) {
        this.failsafeCurrent = failsafeCurrent;
    }

    public void setMaxPhases(Integer maxPhases) {
        this.maxPhases = maxPhases;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPhaseUsed(String phaseUsed) {
        this.phaseUsed = phaseUsed;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setState(String state) {
        this.state = state;
    }
}
