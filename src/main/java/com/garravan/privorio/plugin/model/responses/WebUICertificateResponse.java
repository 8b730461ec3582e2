/*
 * Holds a certificate's issuer, subject and validity window as Gson-serializable fields, set once
 * by the constructor and exposed only through getters. The Date objects are stored and returned as
 * the same references, so mutating them changes this object.
 */
package com.garravan.privorio.plugin.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class WebUICertificateResponse {
    @SerializedName("issuer")
    private String issuer;
    @SerializedName("subject")
    private String subject;
    @SerializedName("notBefore")
    private Date notBefore;
    @SerializedName("notAfter")
    private Date notAfter;

    public WebUICertificateResponse(String issuer, String subject, Date notBefore, Date notAfter ) {
        this.issuer = issuer;
        this.subject = subject;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
    }

    public String getIssuer() {
        return issuer;
    }
    public Date getNotAfter() {
        return notAfter;
    }
    public Date getNotBefore() {
        return notBefore;
    }
    public String getSubject() {
        return subject;
    }
}
