/*
 * Gson reads the JSON wallboxes array into PrivorioInfoBody elements.
 */
package com.garravan.privorio.plugin.model.apibodies;

import com.google.gson.annotations.SerializedName;

public class PrivorioListBody {
    @SerializedName("wallboxes")
    public PrivorioInfoBody[] wallboxes;
}
