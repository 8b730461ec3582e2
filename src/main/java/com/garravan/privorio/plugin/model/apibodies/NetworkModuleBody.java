/*
 * Holds a single public hasModule flag that reads as false when absent.
 */
package com.garravan.privorio.plugin.model.apibodies;

import com.google.gson.annotations.SerializedName;

public class NetworkModuleBody {

    @SerializedName("hasModule")
    public boolean hasModule;

}
