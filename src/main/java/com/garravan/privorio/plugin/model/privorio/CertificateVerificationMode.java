package com.garravan.privorio.plugin.model.privorio;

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
}
