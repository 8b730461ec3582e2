/*
 * Receives UDP report 3 as decoded by Gson: three phase voltages and currents, total power, power
 * factor, and two energy counters. Two helpers share one rule: a phase counts as present only when
 * its voltage is strictly above 15. countAvailablePhases counts such phases, and
 * calculateNominalVoltage averages their voltages. PrivorioResponse's UDP constructor builds its
 * lines, power, power factor, phase count and lifetime energy from this report.
 */
package com.garravan.privorio.plugin.model.responses.udp;

import com.google.gson.annotations.SerializedName;

public class UdpReport3Response {
    /**
     * The comparisons are strict, so a phase reading exactly 15 is treated as absent.
     */
    private static final int PHASE_VOLTAGE_THRESHOLD = 15;

    @SerializedName("ID")
    private int reportId;
    @SerializedName("Serial")
    private String serialNumber;
    @SerializedName("Sec")
    private long secondsSinceStartup;
    @SerializedName("U1")
    private int voltagePhase1;
    @SerializedName("U2")
    private int voltagePhase2;
    @SerializedName("U3")
    private int voltagePhase3;
    @SerializedName("I1")
    private int currentPhase1;
    @SerializedName("I2")
    private int currentPhase2;
    @SerializedName("I3")
    private int currentPhase3;
    /**
     * PrivorioResponse narrows this long to int for totalActivePower.
     */
    @SerializedName("P")
    private long power;
    @SerializedName("PF")
    private int powerFactor;
    @SerializedName("E pres")
    private long energyPresent;
    @SerializedName("E total")
    private long energyTotal;

    /**
     * Sums and counts only the phases above the threshold, then divides with integer truncation:
     * 230, 231 and 0 give (230 + 231) / 2 = 230. When no phase qualifies it returns 0 instead of
     * dividing by zero.
     */
    public int calculateNominalVoltage() {
        int voltageSum = 0;
        int availablePhases = 0;
        if (voltagePhase1 > PHASE_VOLTAGE_THRESHOLD) {
            availablePhases++;
            voltageSum += voltagePhase1;
        }
        if (voltagePhase2 > PHASE_VOLTAGE_THRESHOLD) {
            availablePhases++;
            voltageSum += voltagePhase2;
        }
        if (voltagePhase3 > PHASE_VOLTAGE_THRESHOLD) {
            availablePhases++;
            voltageSum += voltagePhase3;
        }
        
        
        if (availablePhases == 0) {
            return 0;
        }
        
        return voltageSum / availablePhases;
    }

    /**
     * Applies the same three checks as calculateNominalVoltage, so the result is 0 to 3 and
     * matches that method's divisor; 230, 12 and 229 give 2.
     */
    public int countAvailablePhases() {
        int availablePhases = 0;
        if (voltagePhase1 > PHASE_VOLTAGE_THRESHOLD) {
            availablePhases++;
        }
        if (voltagePhase2 > PHASE_VOLTAGE_THRESHOLD) {
            availablePhases++;
        }
        if (voltagePhase3 > PHASE_VOLTAGE_THRESHOLD) {
            availablePhases++;
        }
        return availablePhases;
    }

    /**
     * @return the currentPhase1
     */
    public int getCurrentPhase1() {
        return currentPhase1;
    }

    /**
     * @return the currentPhase2
     */
    public int getCurrentPhase2() {
        return currentPhase2;
    }

    /**
     * @return the currentPhase3
     */
    public int getCurrentPhase3() {
        return currentPhase3;
    }

    /**
     * @return the energyPresent
     */
    public long getEnergyPresent() {
        return energyPresent;
    }

    /**
     * @return the energyTotal
     */
    public long getEnergyTotal() {
        return energyTotal;
    }

    /**
     * @return the power
     */
    public long getPower() {
        return power;
    }

    /**
     * @return the powerFactor
     */
    public int getPowerFactor() {
        return powerFactor;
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

    public int getVoltagePhase1() {
        return voltagePhase1;
    }

    public int getVoltagePhase2() {
        return voltagePhase2;
    }

    public int getVoltagePhase3() {
        return voltagePhase3;
    }
}
