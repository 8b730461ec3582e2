package com.garravan.privorio.legacyupdate.plugin.model;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum UpdateStatus {
    /**
     * The annotation value, the stored value and the constant name are kept identical.
     */
    @SerializedName("UPDATING") UPDATING("UPDATING"),
    @SerializedName("OTHER") OTHER("OTHER");

    /**
     * Built once from values() when the enum class loads.
     */
    private static final EnumEntries<UpdateStatus> getEntries = EnumEntriesKt.enumEntries(values());

    private final String value;

    UpdateStatus(String value) {
        this.value = value;
    }

    public static EnumEntries<UpdateStatus> getEntries() {
        return getEntries;
    }

    public final String getValue() {
        return this.value;
    }
}
