/*
 * Converts the wallbox's certificate list body once, at construction, passing each entry through
 * CertificateResponse's constructor; Gson writes the results under "certificates".
 */
package com.garravan.privorio.plugin.model.responses;

import com.garravan.privorio.plugin.model.apibodies.CertificateListBody;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The wallbox's certificates, with their dates as Date.
 */
public class CertificateListResponse {

    @SerializedName("certificates")
    private final List<CertificateResponse> certificates;

    public CertificateListResponse(final CertificateListBody body) {
        this.certificates = body.getCertificates().stream().map(CertificateResponse::new).collect(Collectors.toList());
    }
}
