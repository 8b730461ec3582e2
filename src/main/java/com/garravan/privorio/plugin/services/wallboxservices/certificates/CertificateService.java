/*
 * Declares the certificate operations on a privorio: three uploads of certificate bytes, one info
 * request and one listing, each returned as an RxJava Completable or Maybe.
 */
package com.garravan.privorio.plugin.services.wallboxservices.certificates;

import io.reactivex.Completable;
import io.reactivex.Maybe;

public interface CertificateService {
    Completable installOcppServerCertificate(String privorioId, String password, byte[] certificate);
    Completable importWebuiCertificate(String privorioId, String password, byte[] certificate);
    Completable installCentralSystemCertificate(String privorioId, byte[] certificate);
    Completable getCertificateInfo(String privorioId);
    Maybe listCertificates(String privorioId);
}
