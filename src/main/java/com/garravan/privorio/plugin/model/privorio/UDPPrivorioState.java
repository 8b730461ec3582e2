package com.garravan.privorio.plugin.model.privorio;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum UDPPrivorioState {
    STARTUP,
    NOT_READY_FOR_CHARGING,
    READY_FOR_CHARGING,
    CHARGING,
    ERROR_IS_PRESENT,
    TEMPORARILY_INTERRUPTION;


    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    @Override
    public String toString() {
        return "UDP_" + super.toString();
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
