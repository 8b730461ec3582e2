/*
 * Carries one fact about a wallbox's REST API. Gson leaves null fields out by default, so only the
 * field that was set appears in the JSON.
 */
package com.garravan.privorio.plugin.model.responses;

import com.garravan.privorio.plugin.model.privorio.CertificateVerificationMode;

import com.google.gson.annotations.SerializedName;

/**
 * What a wallbox's REST API tells of itself without a login: its version (info/version) or its
 * serial number (info/serialnumber), or the certificate verification mode that reaches it. Each
 * answer holds only its own field; the others stay null and are left out of the JSON.
 */
public class RestApiInfoResponse {

    @SerializedName("apiVersion")
    private String apiVersion;

    @SerializedName("serialNumber")
    private String serialNumber;

    @SerializedName("verificationMode")
    private String verificationMode;

    /**
     * The only constructor, and it sets only the verification mode; apiVersion and serialNumber
     * are filled only when Gson parses an info reply.
     */
    public RestApiInfoResponse(CertificateVerificationMode verificationMode) {
        this.verificationMode = verificationMode.getVerificationMode();
    }
}
