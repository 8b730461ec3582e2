package com.garravan.privorio.plugin.model.apibodies.v2;

import j8.FieldName;

import sc.EnumEntries;
import sc.Enums;

public enum UpdateStatus {
    @FieldName("IDLE")IDLE,
    @FieldName("CANCELLED")CANCELLED ,
    @FieldName("DOWNLOADING")DOWNLOADING,
    @FieldName("DOWNLOADED")DOWNLOADED,
    @FieldName("DOWNLOAD_SCHEDULED")DOWNLOAD_SCHEDULED,
    @FieldName("DOWNLOAD_FAILED")DOWNLOAD_FAILED,
    @FieldName("INSTALLING")INSTALLING,
    @FieldName("INSTALLED")INSTALLED,
    @FieldName("INSTALLATION_FAILED")INSTALLATION_FAILED,
    @FieldName("INVALID_SIGNATURE")INVALID_SIGNATURE,
    @FieldName("SIGNATURE_VERIFIED")SIGNATURE_VERIFIED;

    /**
     * Built once from values(), in declaration order. getEntries returns this same instance on
     * every call.
     */
    private static final EnumEntries $ENTRIES = Enums.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
