package com.garravan.privorio.plugin.model.responses;

import j8.c_2;

import java.util.Date;

/**
 * Issuer, subject and the validity window from notBefore to notAfter, kept as given; nothing
 * checks that notBefore precedes notAfter.
 */
public class WebUICertificateResponse {
    @c_2("issuer")
    private String issuer;
    @c_2("subject")
    private String subject;
    @c_2("notBefore")
    private Date notBefore;
    @c_2("notAfter")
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
