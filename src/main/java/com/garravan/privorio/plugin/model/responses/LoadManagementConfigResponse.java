/*
 * Holds three load management numbers, either passed in directly or picked out of a
 * ConfigurationsBody's key/value list by key name.
 */
package com.garravan.privorio.plugin.model.responses;

import com.garravan.privorio.plugin.model.apibodies.ConfigurationsBody;
import com.garravan.privorio.plugin.model.apibodies.KeyValueBody;

import com.google.gson.annotations.SerializedName;

public class LoadManagementConfigResponse {

    @SerializedName("maxAvailableCurrent")
    private int maxAvailableCurrent;
    @SerializedName("nominalVoltage")
    private int nominalVoltage;
    @SerializedName("minDefaultCurrent")
    private int minDefaultCurrent;

    public LoadManagementConfigResponse(int maxAvailableCurrent, int nominalVoltage, int minDefaultCurrent) {
        this.maxAvailableCurrent = maxAvailableCurrent;
        this.nominalVoltage = nominalVoltage;
        this.minDefaultCurrent = minDefaultCurrent;
    }

    /**
     * Walks every entry and parses the value of each of the three known keys. Other keys are
     * skipped, a key that never appears leaves its field at 0, and a repeated key keeps its last
     * value. For example, max_available_current="32" and nominal_voltage="230" give 32 and 230,
     * with minDefaultCurrent left at 0. A value that is not a whole number throws
     * NumberFormatException from Integer.parseInt.
     */
    public LoadManagementConfigResponse(final ConfigurationsBody configurationsBody) {
        for (final KeyValueBody kv : configurationsBody.getConfigs()) {
            switch (kv.getKey()) {
                case "max_available_current":
                    this.maxAvailableCurrent = Integer.parseInt(kv.getValue());
                    break;
                case "nominal_voltage":
                    this.nominalVoltage = Integer.parseInt(kv.getValue());
                    break;
                case "min_default_current":
                    this.minDefaultCurrent = Integer.parseInt(kv.getValue());
                    break;
                default:
            }
        }
    }

    public int getMaxAvailableCurrent() {
        return this.maxAvailableCurrent;
    }

    public int getMinDefaultCurrent() {
        return this.minDefaultCurrent;
    }

    public int getNominalVoltage() {
        return this.nominalVoltage;
    }

}
