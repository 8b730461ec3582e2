/*
 * Holds a device's alias, maximum current, phase in use, serial number and model. Every field is
 * marked Expose, so each one stays in the JSON even when Gson is set to exclude fields without
 * Expose.
 */
package com.garravan.privorio.plugin.model.privorio;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Privorio details in Expose-marked JSON fields; the no-arg constructor leaves every field null.
 */
public class PrivorioInfoP40 {
    @SerializedName(value = "alias")
    @Expose
    private String alias;
    /**
     * A boxed Integer lets an unset value stay null, and Gson by default leaves null fields out of
     * the JSON instead of writing 0.
     */
    @SerializedName(value = "maxCurrent")
    @Expose
    private Integer maxCurrent;
    @SerializedName(value = "phaseUsed")
    @Expose
    private String phaseUsed;
    @SerializedName(value = "serialNumber")
    @Expose
    private String serialNumber;
    @SerializedName(value = "model")
    @Expose
    private String model;

    /**
     * Copies each argument as given, so any argument passed as null stays null.
     */
    public PrivorioInfoP40(String alias, Integer maxCurrent, String phaseUsed, String serialNumber, String model) {
        this.alias = alias;
        this.maxCurrent = maxCurrent;
        this.phaseUsed = phaseUsed;
        this.serialNumber = serialNumber;
        this.model = model;
    }

    public PrivorioInfoP40() {
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Returns null until a value is set, because the field is a boxed Integer.
     */
    public Integer getMaxCurrent() {
        return maxCurrent;
    }

    public String getModel() {
        return model;
    }

    public String getPhaseUsed() {
        return phaseUsed;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Takes a primitive int, so this setter can't reset the value to null; the number is autoboxed
     * into the Integer field.
     */
    public void setMaxCurrent(int maxCurrent) {
        this.maxCurrent = maxCurrent;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPhaseUsed(String phaseUsed) {
        this.phaseUsed = phaseUsed;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
