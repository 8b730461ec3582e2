package com.garravan.privorio.plugin.model.privorio;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Each constant carries a string equal to its own name; CachedPrivorio falls back to INSECURE's
 * string when no mode is set.
 */
public enum CertificateVerificationMode {
    SECURE("SECURE"),
    INSECURE("INSECURE");
    private final String verificationMode;

    CertificateVerificationMode(String verificationMode) {
        this.verificationMode = verificationMode;
    }

    public final String getVerificationMode() {
        return this.verificationMode;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
