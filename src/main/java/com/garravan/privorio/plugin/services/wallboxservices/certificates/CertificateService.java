package com.garravan.privorio.plugin.services.wallboxservices.certificates;

import jb.b_2;
import jb.n_2;

/**
 * Certificate arguments are raw file bytes, uploaded as given by the REST implementation.
 */
public interface CertificateService {
    b_2 installOcppServerCertificate(String privorioId, String password, byte[] certificate);
    b_2 importWebuiCertificate(String privorioId, String password, byte[] certificate);
    b_2 installCentralSystemCertificate(String privorioId, byte[] certificate);
    b_2 getCertificateInfo(String privorioId);
    n_2 listCertificates(String privorioId);
}
