package com.garravan.privorio.legacyupdate.plugin.model;

import j8.c_2;

import sc.a_2;
import sc.b_2;

public enum UpdateStatus {
    /**
     * The annotation value, the stored value and the constant name are kept identical.
     */
    @c_2("UPDATING") UPDATING("UPDATING"),
    @c_2("OTHER") OTHER("OTHER");

    /**
     * Built once from values() when the enum class loads.
     */
    private static final a_2 getEntries = b_2.a(values());

    private final String value;

    UpdateStatus(String value) {
        this.value = value;
    }

    public static a_2 getEntries() {
        return getEntries;
    }

    public final String getValue() {
        return this.value;
    }
}
