package com.garravan.privorio.plugin.model.privorio;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Each constant's type string equals its name; getEntries returns a list built once from values().
 */
public enum PrivorioType {
    P40("P40"),
    P30("P30");

    private final String type;

    PrivorioType(String type) {
        this.type = type;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getType() {
        return this.type;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
