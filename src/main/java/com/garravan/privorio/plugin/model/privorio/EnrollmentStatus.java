package com.garravan.privorio.plugin.model.privorio;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Each constant's status string equals its name; getEntries returns a list built once from
 * values().
 */
public enum EnrollmentStatus {
    ENROLLED("ENROLLED"),
    UNENROLLED("UNENROLLED"),
    FAILED("FAILED");
    private final String status;

    EnrollmentStatus(String status) {
        this.status = status;
    }

    public final String getStatus() {
        return this.status;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
