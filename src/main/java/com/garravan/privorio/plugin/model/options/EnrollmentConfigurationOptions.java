package com.garravan.privorio.plugin.model.options;

import j8.c_2;

/**
 * Used for the configuration of privorio enrollment on the portal.
 */
@SuppressWarnings("unused")
public class EnrollmentConfigurationOptions {

    @c_2("portalAuthKey")
    String authenticationToken;

    @c_2("portalEnrollmentToken")
    String enrollmentToken;

    @c_2("portalHost")
    String host;

    @c_2("portalPath")
    String path;

    @c_2("portalPort")
    String port;

    /**
     * Only this field has a getter. All fields are package-private with no constructor, so any
     * field left unset is null.
     */
    @c_2("portalSecurityProfile")
    Integer portalSecurityProfile;

    @c_2("portalWboxId")
    String privorioId;


    public Integer getPortalSecurityProfile() {
        return portalSecurityProfile;
    }
}
