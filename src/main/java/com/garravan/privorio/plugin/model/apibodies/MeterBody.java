package com.garravan.privorio.plugin.model.apibodies;

import j8.a_2;
import j8.c_2;

import java.util.List;

/**
 * There is no constructor, so every number starts at 0 and lines stays null until setLines is
 * called. meterValue is a long, while every other number is an int.
 */
public class MeterBody {

    @a_2
    @c_2("currentOffered")
    private int currentOffered;

    @a_2
    @c_2("meterValue")
    private long meterValue;

    @a_2
    @c_2("phasesSupported")
    private int phasesSupported;

    @a_2
    @c_2("temperature")
    private int temperature;

    @a_2
    @c_2("totalActivePower")
    private int totalActivePower;

    @a_2
    @c_2("totalPowerFactor")
    private int totalPowerFactor;

    @a_2
    @c_2("lines")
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
