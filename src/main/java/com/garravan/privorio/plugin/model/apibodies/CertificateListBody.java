package com.garravan.privorio.plugin.model.apibodies;

import j8.c_2;

import java.util.List;

/**
 * There is no setter or constructor, so certificates stays null unless filled from outside.
 */
public class CertificateListBody {

    @c_2("certificates")
    private List<CertificateBody> certificates;

    public List<CertificateBody> getCertificates() {
        return certificates;
    }

}
