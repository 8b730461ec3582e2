package com.garravan.privorio.plugin.model.options;

import com.google.gson.annotations.SerializedName;

/**
 * Options for setting privorio availability.
 */
@SuppressWarnings("unused")
public class AvailabilityOptions {

    /**
     * Final, so an instance always keeps one availability state; switching it needs a new
     * instance.
     */
    @SerializedName("available")
    private final boolean available;

    /**
     * Create availability options for setting availability.
     *
     * @param available true for setting privorio as available and false for setting it as unavailable
     */
    public AvailabilityOptions(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
