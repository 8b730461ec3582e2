/*
 * Collects one privorio's identity, state, meter readings and settings into fields that Gson
 * writes under fixed JSON keys. Three constructors fill it: field by field, from a
 * PrivorioInfoBody, or by combining UDP reports 1, 2 and 3. Each constructor leaves the fields it
 * does not set at Java defaults. The UDP path turns a numeric charging code into a state name,
 * builds per-phase lines, and counts live phases from voltages. No constructor sets
 * failsafeCurrent; only its setter does.
 */
package com.garravan.privorio.plugin.model.responses;

import com.garravan.privorio.plugin.model.apibodies.LineBody;
import com.garravan.privorio.plugin.model.apibodies.PrivorioInfoBody;
import com.garravan.privorio.plugin.model.responses.udp.UdpReport1Response;
import com.garravan.privorio.plugin.model.responses.udp.UdpReport2Response;
import com.garravan.privorio.plugin.model.responses.udp.UdpReport3Response;
import com.garravan.privorio.plugin.model.privorio.UDPPrivorioState;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Privorio data that can be constructed from a PrivorioInfoBody or from the UDP reports 1, 2 and 3.
 */
public class PrivorioResponse {
    @SerializedName("alias")
    private String alias;
    @SerializedName("model")
    private String model;
    @SerializedName("serialNumber")
    private String serialNumber;
    @SerializedName("state")
    private String state;
    /**
     * Set from PrivorioInfoBody.getNumber or by the explicit constructor; the UDP constructor
     * leaves it null.
     */
    @SerializedName("number")
    private Integer number;
    @SerializedName("totalActivePower")
    private Integer totalActivePower;
    /**
     * On the info-body path this holds the meter's lines copied into a new array, or null if the
     * meter or its lines are absent. On the UDP path it always holds exactly three entries.
     */
    @SerializedName("lines")
    private LineBody[] lines;
    /**
     * The UDP constructor fills this from report 2's maxCurrent, whereas maxCurrent below comes
     * from report 2's hardware limit.
     */
    @SerializedName("currentOffered")
    private Integer currentOffered;
    @SerializedName("totalPowerFactor")
    private Integer totalPowerFactor;
    @SerializedName("maxCurrent")
    private Integer maxCurrent;
    @SerializedName("failsafeCurrent")
    private Integer failsafeCurrent;
    @SerializedName("dipSwitchSettings")
    private List<Boolean> dipSwitchSettings;
    /**
     * A primitive, so it reads 0 when never set, and getMaxPhases never returns null.
     */
    @SerializedName("maxPhases")
    private int maxPhases;
    @SerializedName("phaseUsed")
    private String phaseUsed;
    /**
     * Total charged energy: the meter value, or "E total" from UDP report 3 scaled by 100
     */
    @SerializedName("lifetimeChargedEnergy")
    private long lifetimeChargedEnergy;
    @SerializedName("timeQuality")
    private Integer timeQuality;

    @SerializedName("x2active")
    private boolean x2active;

    public PrivorioResponse(String alias, String model, String serialNumber, String state, Integer number,
            Integer totalActivePower, LineBody[] lines, Integer currentOffered, Integer totalPowerFactor, Integer maxCurrent,
            List<Boolean> dipSwitchSettings, Integer maxPhases, String phaseUsed, long lifetimeChargedEnergy,
            boolean x2active) {
        this.alias = alias;
        this.model = model;
        this.serialNumber = serialNumber;
        this.state = state;
        this.number = number;
        this.totalActivePower = totalActivePower;
        this.lines = lines;
        this.currentOffered = currentOffered;
        this.totalPowerFactor = totalPowerFactor;
        this.maxCurrent = maxCurrent;
        this.dipSwitchSettings = dipSwitchSettings;
        // The Integer argument unboxes into the int field here, so passing null throws a
        // NullPointerException.
        this.maxPhases = maxPhases;
        this.phaseUsed = phaseUsed;
        this.lifetimeChargedEnergy = lifetimeChargedEnergy;
        this.x2active = x2active;
    }

    public PrivorioResponse(PrivorioInfoBody privorioInfoBody) {
        this.alias = privorioInfoBody.getAlias();
        this.model = privorioInfoBody.getModel();
        this.serialNumber = privorioInfoBody.getSerialNumber();
        this.state = privorioInfoBody.getState();
        // When the meter is null, every meter-derived field is skipped. totalActivePower, lines,
        // currentOffered and totalPowerFactor stay null, and lifetimeChargedEnergy stays 0.
        if (privorioInfoBody.getMeter() != null) {
            this.totalActivePower = privorioInfoBody.getMeter().getTotalActivePower();
            if (privorioInfoBody.getMeter().getLines() != null) {
                // toArray builds a new array holding the same elements, so adding to or removing
                // from the meter's list later does not change this field.
                this.lines = privorioInfoBody.getMeter().getLines().toArray(new LineBody[0]);
            }
            this.currentOffered = privorioInfoBody.getMeter().getCurrentOffered();
            this.totalPowerFactor = privorioInfoBody.getMeter().getTotalPowerFactor();
            this.lifetimeChargedEnergy = privorioInfoBody.getMeter().getMeterValue();
        }
        this.maxCurrent = privorioInfoBody.getMaxCurrent();
        this.number = privorioInfoBody.getNumber();
        this.dipSwitchSettings = privorioInfoBody.getDipSwitchSettings();
        this.maxPhases = privorioInfoBody.getMaxPhases();
        this.phaseUsed = privorioInfoBody.getPhaseUsed();
        this.x2active = privorioInfoBody.isX2active();
        // timeQuality is only filled from UDP data, never from a PrivorioInfoBody.
        this.timeQuality = null;
    }

    /**
     * All three reports must be non-null, since each one is dereferenced. Their serial numbers are
     * not compared, so the serial comes from report 1 alone. On this path alias, number and
     * phaseUsed stay null and x2active stays false.
     */
    public PrivorioResponse(UdpReport1Response udpReport1Response, UdpReport2Response udpReport2Response,
            UdpReport3Response udpReport3Response) {
        this.model = udpReport1Response.getProductName();
        this.serialNumber = udpReport1Response.getSerialNumber();
        // Charging state codes 0 to 5 map to UDPPrivorioState names; any other code leaves state
        // null.
        switch (udpReport2Response.getChargingState()) {
            case 0:
                this.state = UDPPrivorioState.STARTUP.toString();
                break;
            case 1:
                this.state = UDPPrivorioState.NOT_READY_FOR_CHARGING.toString();
                break;
            case 2:
                this.state = UDPPrivorioState.READY_FOR_CHARGING.toString();
                break;
            case 3:
                this.state = UDPPrivorioState.CHARGING.toString();
                break;
            case 4:
                this.state = UDPPrivorioState.ERROR_IS_PRESENT.toString();
                break;
            case 5:
                this.state = UDPPrivorioState.TEMPORARILY_INTERRUPTION.toString();
                break;
            default:
                break;
        }
        
        // The cast keeps only the low 32 bits of the long power value, so the result is exact only
        // within int range.
        this.totalActivePower = (int) udpReport3Response.getPower();
        // All three lines are built even when a phase's voltage is at or below the threshold of 15
        // that countAvailablePhases applies. A phase counted as missing still appears here with
        // its raw readings.
        this.lines = new LineBody[]{new LineBody(udpReport3Response.getCurrentPhase1(), udpReport3Response.getVoltagePhase1(), "L1"),
            new LineBody(udpReport3Response.getCurrentPhase2(), udpReport3Response.getVoltagePhase2(), "L2"),
            new LineBody(udpReport3Response.getCurrentPhase3(), udpReport3Response.getVoltagePhase3(), "L3")};
        this.currentOffered = udpReport2Response.getMaxCurrent();   
        this.totalPowerFactor = udpReport3Response.getPowerFactor();
        this.maxCurrent = udpReport2Response.getMaxCurrentHardware(); 
        
        // This is an empty list when either DIP switch string in report 1 is null, and otherwise
        // 14 booleans.
        this.dipSwitchSettings = udpReport1Response.getConvertedDipSwitchSettings();
        
        // Counts the phases whose voltage exceeds 15; for U1=230, U2=231 and U3=0 this yields 2.
        this.maxPhases = udpReport3Response.countAvailablePhases();
        // For an E total of 12345 this stores 1234500; the product is computed in long arithmetic.
        this.lifetimeChargedEnergy = udpReport3Response.getEnergyTotal() * 100;
        this.timeQuality = udpReport1Response.getClockStatus();
    }

    public String getAlias() {
        return alias;
    }

    public Integer getCurrentOffered() {
        return currentOffered;
    }

    public List<Boolean> getDipSwitchSettings() {
        return dipSwitchSettings;
    }

    public Integer getFailsafeCurrent() {
        return failsafeCurrent;
    }

    /**
     * Returns 0 when the instance was built from an info body that has no meter.
     */
    public long getLifetimeChargedEnergy() {
        return lifetimeChargedEnergy;
    }

    public LineBody[] getLines() {
        return lines;
    }

    public Integer getMaxCurrent() {
        return maxCurrent;
    }

    public Integer getMaxPhases() {
        return maxPhases;
    }

    public String getModel() {
        return model;
    }

    public Integer getNumber() {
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

    public Integer getTotalActivePower() {
        return totalActivePower;
    }

    public Integer getTotalPowerFactor() {
        return totalPowerFactor;
    }

    /**
     * Replaces the stored list reference rather than merging with the previous settings.
     */
    public void setDipSwitchSettings(List<Boolean> dipSwitchSettings) {
        this.dipSwitchSettings = dipSwitchSettings;
    }

    public void setFailsafeCurrent(final int failsafeCurrent) {
        this.failsafeCurrent = failsafeCurrent;
    }    
}
