package com.garravan.privorio.plugin.model.apibodies;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrivorioInfoBody {

    @Expose
    @SerializedName("alias")
    private String alias;
    @Expose
    @SerializedName("ipAddress")
    private String ipAddress;
    @Expose
    @SerializedName("macAddress")
    private String macAddress;
    /**
     * maxCurrent, maxPhases and number are primitives and read 0 until set, so 0 cannot be told
     * apart from a missing value.
     */
    @Expose
    @SerializedName("maxCurrent")
    private int maxCurrent;
    @Expose
    @SerializedName("maxPhases")
    private int maxPhases;
    /**
     * meter is a nested MeterBody and stays null until setMeter is called.
     */
    @Expose
    @SerializedName("meter")
    private MeterBody meter;
    @Expose
    @SerializedName("model")
    private String model;
    @Expose
    @SerializedName("number")
    private int number;

    /**
     * phaseUsed and state are free-form Strings, and no value is checked here.
     */
    @Expose
    @SerializedName("phaseUsed")
    private String phaseUsed;

    @Expose
    @SerializedName("serialNumber")
    private String serialNumber;

    @Expose
    @SerializedName("state")
    private String state;

    /**
     * The boolean flags read false until set, and their getters use the is prefix.
     */
    @Expose
    @SerializedName("vehiclePlugged")
    private boolean vehiclePlugged;

    @Expose
    @SerializedName("x2active")
    private boolean x2active;
    /**
     * Starts null rather than empty. getDipSwitchSettings returns this same list, so changes made
     * by a caller alter this object.
     */
    @Expose
    @SerializedName("dipSwitchSettings")
    private List<Boolean> dipSwitchSettings = null;
    /**
     * @return The alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * @return The dipSwitchSettings
     */
    public List<Boolean> getDipSwitchSettings() {
        return dipSwitchSettings;
    }

    /**
     * @return The ipAddress
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * @return The macAddress
     */
    public String getMacAddress() {
        return macAddress;
    }

    /**
     * @return The maxCurrent
     */
    public int getMaxCurrent() {
        return maxCurrent;
    }

    /**
     * @return The maxPhases
     */
    public int getMaxPhases() {
        return maxPhases;
    }

    /**
     * @return The meter
     */
    public MeterBody getMeter() {
        return meter;
    }

    /**
     * @return The model
     */
    public String getModel() {
        return model;
    }

    /**
     * @return The number
     */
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

    public boolean isVehiclePlugged() {
        return vehiclePlugged;
    }

    public boolean isX2active() {
        return x2active;
    }

    /**
     * @param alias The alias
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * @param dipSwitchSettings The dipSwitchSettings
     */
    public void setDipSwitchSettings(List<Boolean> dipSwitchSettings) {
        this.dipSwitchSettings = dipSwitchSettings;
    }

    /**
     * @param ipAddress The ipAddress
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * @param macAddress The macAddress
     */
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * @param maxCurrent The maxCurrent
     */
    public void setMaxCurrent(int maxCurrent) {
        this.maxCurrent = maxCurrent;
    }

    /**
     * @param maxPhases The maxPhases
     */
    public void setMaxPhases(int maxPhases) {
        this.maxPhases = maxPhases;
    }

    /**
     * @param meter The meter
     */
    public void setMeter(MeterBody meter) {
        this.meter = meter;
    }

    /**
     * @param model The model
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * @param number The number
     */
    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * @param phaseUsed the phaseUsed to set
     */
    public void setPhaseUsed(String phaseUsed) {
        this.phaseUsed = phaseUsed;
    }


    /**
     * @param serialNumber the serialNumber to set
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }


    /**
     * @param state the state to set
     */
    public void setState(String state) {
        this.state = state;
    }


    /**
     * @param vehiclePlugged the vehiclePlugged to set
     */
    public void setVehiclePlugged(boolean vehiclePlugged) {
        this.vehiclePlugged = vehiclePlugged;
    }

}
