package com.garravan.privorio.plugin.model.options;

import com.google.gson.annotations.SerializedName;

/**
 * The load management options for setting the maximum available current used by load management.
 */
@SuppressWarnings("unused")
public class LoadManagementOptions {

    /**
     * Primitive int with no range check, so 0 or negative values are kept as given.
     */
    @SerializedName("maxAvailableCurrent")
    private int maxAvailableCurrent;

    /**
     * Creates the load management options with a given maximum available current.
     *
     * @param maxAvailableCurrent maximum available current used by load management
     */
    public LoadManagementOptions(int maxAvailableCurrent) {
        this.maxAvailableCurrent = maxAvailableCurrent;
    }

    public int getMaxAvailableCurrent() {
        return maxAvailableCurrent;
    }
}
