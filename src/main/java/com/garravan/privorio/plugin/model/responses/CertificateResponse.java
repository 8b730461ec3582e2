/*
 * Holds certificate details for a response. They are filled either field by field or copied from a
 * CertificateBody, and Gson writes each field under its annotated name. The body copy turns the
 * two validity times into Date objects and keeps a missing one as null. The other fields are plain
 * values with getters and setters and no checks.
 */
package com.garravan.privorio.plugin.model.responses;

import com.garravan.privorio.plugin.model.apibodies.CertificateBody;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CertificateResponse {

    @SerializedName("delete")
    private boolean delete;
    @SerializedName("domain")
    private String domain;
    @SerializedName("id")
    private String id;
    @SerializedName("issuedBy")
    private String issuedBy;
    @SerializedName("purpose")
    private String purpose;
    @SerializedName("serialNumber")
    private String serialNumber;
    @SerializedName("validFrom")
    private Date validFrom;
    @SerializedName("validTo")
    private Date validTo;

    /**
     * Stores every argument as given; any may be null, and nothing checks that validFrom comes
     * before validTo.
     */
    public CertificateResponse(final boolean delete, final String domain, final String id, final String issuedBy, final String purpose, final String serialNumber, final Date validFrom, final Date validTo) {
        this.delete = delete;
        this.domain = domain;
        this.id = id;
        this.issuedBy = issuedBy;
        this.purpose = purpose;
        this.serialNumber = serialNumber;
        this.validFrom = validFrom;
        this.validTo = validTo;
    }

    /**
     * certificateBody must not be null, because every field is read from it.
     */
    public CertificateResponse(final CertificateBody certificateBody) {
        this.delete = certificateBody.isDelete();
        this.domain = certificateBody.getDomain();
        this.id = certificateBody.getId();
        this.issuedBy = certificateBody.getIssuedBy();
        this.purpose = certificateBody.getPurpose();
        this.serialNumber = certificateBody.getSerialNumber();
        // The null check keeps an absent start time as null instead of building a Date from it;
        // validTo below follows the same rule.
        this.validFrom = certificateBody.getValidFrom() != null ? new Date(certificateBody.getValidFrom()) : null;
        this.validTo = certificateBody.getValidTo() != null ? new Date(certificateBody.getValidTo()) : null;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getId() {
        return this.id;
    }

    public String getIssuedBy() {
        return this.issuedBy;
    }

    public String getPurpose() {
        return this.purpose;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public Date getValidFrom() {
        return this.validFrom;
    }

    public Date getValidTo() {
        return this.validTo;
    }

    public boolean isDelete() {
        return this.delete;
    }

    public void setDelete(final boolean delete) {
        this.delete = delete;
    }

    public void setDomain(final String domain) {
        this.domain = domain;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setIssuedBy(final String issuedBy) {
        this.issuedBy = issuedBy;
    }

    public void setPurpose(final String purpose) {
        this.purpose = purpose;
    }

    public void setSerialNumber(final String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setValidFrom(final Date validFrom) {
        this.validFrom = validFrom;
    }

    public void setValidTo(final Date validTo) {
        this.validTo = validTo;
    }

}
