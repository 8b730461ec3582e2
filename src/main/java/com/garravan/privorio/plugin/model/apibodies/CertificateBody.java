/*
 * Holds one certificate record read by Gson from JSON keys with matching names. It has only
 * getters and a no-argument constructor, so its fields are filled by Gson through reflection.
 */
package com.garravan.privorio.plugin.model.apibodies;

import com.google.gson.annotations.SerializedName;

public class CertificateBody {

    @SerializedName("id")
    private String id;

    @SerializedName("domain")
    private String domain;

    @SerializedName("issuedBy")
    private String issuedBy;

    @SerializedName("purpose")
    private String purpose;

    @SerializedName("serialNumber")
    private String serialNumber;

    /**
     * validFrom and validTo are boxed Long values, so a missing value stays null instead of
     * becoming zero.
     */
    @SerializedName("validFrom")
    private Long validFrom;

    @SerializedName("validTo")
    private Long validTo;

    /**
     * A primitive boolean, so a missing delete key reads as false.
     */
    @SerializedName("delete")
    private boolean delete;

    public CertificateBody() {
    }



    public String getId() {
        return id;
    }

    public String getDomain() {
        return domain;
    }

    public String getIssuedBy() {
        return issuedBy;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getSerialNumber() { return serialNumber; }

    public Long getValidFrom() {
        return validFrom;
    }

    public Long getValidTo() {
        return validTo;
    }

    public boolean isDelete() {
        return delete;
    }

}
