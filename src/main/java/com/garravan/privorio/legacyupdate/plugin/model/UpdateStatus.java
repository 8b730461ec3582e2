/*
 * Enumerates two update states, UPDATING and OTHER. Each state carries a string equal to its own
 * name, and Gson serializes it under that same name.
 */
package com.garravan.privorio.legacyupdate.plugin.model;

import com.google.gson.annotations.SerializedName;

public enum UpdateStatus {
    @SerializedName("UPDATING") UPDATING("UPDATING"),
    @SerializedName("OTHER") OTHER("OTHER");

    private final String value;

    UpdateStatus(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
