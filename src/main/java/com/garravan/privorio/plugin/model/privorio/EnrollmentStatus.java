/*
 * Lists the enrollment outcomes ENROLLED, UNENROLLED and FAILED, each paired with a status string
 * read through getStatus.
 */
package com.garravan.privorio.plugin.model.privorio;

/**
 * Each constant's status string equals its name.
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
}
