package com.garravan.privorio.plugin.model.apibodies;

import j8.c_2;

/**
 * There are no setters or field constructor. Fields keep null, or false for delete, unless
 * something outside this class fills them. validFrom and validTo can therefore be null.
 */
public class CertificateBody {

    @c_2("id")
    private String id;

    @c_2("domain")
    private String domain;

    @c_2("issuedBy")
    private String issuedBy;

    @c_2("purpose")
    private String purpose;

    @c_2("serialNumber")
    private String serialNumber;

    @c_2("validFrom")
    private Long validFrom;

    @c_2("validTo")
    private Long validTo;

    @c_2("delete")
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
