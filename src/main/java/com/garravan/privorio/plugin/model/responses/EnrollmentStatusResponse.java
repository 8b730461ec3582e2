/*
 * Maps an enrollment status string onto the EnrollmentStatus enum, treating every string other
 * than the two exact matches as a failure.
 */
package com.garravan.privorio.plugin.model.responses;

import com.garravan.privorio.plugin.model.privorio.EnrollmentStatus;

import com.google.gson.annotations.SerializedName;

public class EnrollmentStatusResponse {

    @SerializedName("status")
    private EnrollmentStatus status;

    public EnrollmentStatusResponse(final String status) {
        // Matching is exact and case-sensitive, so "enrolled" becomes FAILED; a null status throws
        // NullPointerException from the string switch.
        switch (status) {
            case "ENROLLED":
                this.status = EnrollmentStatus.ENROLLED;
                break;
            case "UNENROLLED":
                this.status = EnrollmentStatus.UNENROLLED;
                break;
            default:
                this.status = EnrollmentStatus.FAILED;
        }
    }

    public EnrollmentStatus getStatus() {
        return this.status;
    }

    public void setStatus(EnrollmentStatus status) {
        this.status = status;
    }

}
