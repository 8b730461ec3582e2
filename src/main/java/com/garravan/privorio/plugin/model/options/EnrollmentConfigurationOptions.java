/*
 * Gson-mapped portal enrollment settings whose Java field names differ from their JSON keys, which
 * all start with "portal". Only the security profile has a getter; the other fields are
 * package-private.
 */
package com.garravan.privorio.plugin.model.options;

import com.google.gson.annotations.SerializedName;

/**
 * Used for the configuration of privorio enrollment on the portal.
 */
@SuppressWarnings("unused")
public class EnrollmentConfigurationOptions {

    @SerializedName("portalAuthKey")
    String authenticationToken;

    @SerializedName("portalEnrollmentToken")
    String enrollmentToken;

    @SerializedName("portalHost")
    String host;

    @SerializedName("portalPath")
    String path;

    @SerializedName("portalPort")
    String port;

    @SerializedName("portalSecurityProfile")
    Integer portalSecurityProfile;

    @SerializedName("portalWboxId")
    String privorioId;


    public Integer getPortalSecurityProfile() {
        return portalSecurityProfile;
    }
}
