/*
 * Groups one meter reading: offered current, meter value, supported phases, temperature, total
 * active power, power factor, and a list of per-line LineBody readings. Every field is marked
 * @Expose and uses its own name as the JSON key. Setters allow a reading to be assembled field by
 * field.
 */
package com.garravan.privorio.plugin.model.apibodies;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MeterBody {

    @Expose
    @SerializedName("currentOffered")
    private int currentOffered;

    /**
     * The only long field, so values above 2,147,483,647 fit where the int fields would overflow.
     */
    @Expose
    @SerializedName("meterValue")
    private long meterValue;

    @Expose
    @SerializedName("phasesSupported")
    private int phasesSupported;

    @Expose
    @SerializedName("temperature")
    private int temperature;

    @Expose
    @SerializedName("totalActivePower")
    private int totalActivePower;

    /**
     * An int, so any fraction in a parsed value cannot be held here.
     */
    @Expose
    @SerializedName("totalPowerFactor")
    private int totalPowerFactor;

    /**
     * Starts null, so getLines returns null until the field is set or parsed, and Gson leaves null
     * fields out of its output by default.
     */
    @Expose
    @SerializedName("lines")
    private List<LineBody> lines = null;

    public int getCurrentOffered() {
        return currentOffered;
    }
    public List<LineBody> getLines() {
        return lines;
    }
    public long getMeterValue() {
        return meterValue;
    }
    public int getPhasesSupported() {
        return phasesSupported;
    }
    public int getTemperature() {
        return temperature;
    }
    public int getTotalActivePower() {
        return totalActivePower;
    }
    public int getTotalPowerFactor() {
        return totalPowerFactor;
    }

    public void setCurrentOffered(int currentOffered) {this.currentOffered = currentOffered;}
    public void setLines(List<LineBody> lines) { this.lines = lines;}
    public void setMeterValue(long meterValue) {this.meterValue = meterValue;}
    public void setPhasesSupported(int phasesSupported) {this.phasesSupported = phasesSupported;}
    public void setTemperature(int temperature) {this.temperature = temperature;}
    public void setTotalActivePower(int totalActivePower) {this.totalActivePower = totalActivePower;}
    public void setTotalPowerFactor(int totalPowerFactor) {this.totalPowerFactor = totalPowerFactor;
    }

}
