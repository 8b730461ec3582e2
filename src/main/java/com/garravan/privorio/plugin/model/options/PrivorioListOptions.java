/*
 * Wraps an array of PrivorioOptions so that Gson writes it under the JSON key "wallboxes"; the
 * same array reference is stored and returned.
 */
package com.garravan.privorio.plugin.model.options;

import com.google.gson.annotations.SerializedName;

/**
 * The privorio list options.
 */
@SuppressWarnings("unused")
public class PrivorioListOptions {

    @SerializedName("wallboxes")
    PrivorioOptions[] wallboxes;

    public PrivorioListOptions(PrivorioOptions[] wallboxes) {
        this.wallboxes = wallboxes;
    }

    public PrivorioOptions[] getWallboxes() {
        return wallboxes;
    }
}
