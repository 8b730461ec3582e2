/*
 * Wraps the JSON certificates array; getCertificates returns null when that key is absent.
 */
package com.garravan.privorio.plugin.model.apibodies;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CertificateListBody {

    @SerializedName("certificates")
    private List<CertificateBody> certificates;

    public List<CertificateBody> getCertificates() {
        return certificates;
    }

}
