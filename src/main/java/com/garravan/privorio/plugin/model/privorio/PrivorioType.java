package com.garravan.privorio.plugin.model.privorio;

/**
 * Each constant's type string equals its name.
 */
public enum PrivorioType {
    P40("P40"),
    P30("P30");

    private final String type;

    PrivorioType(String type) {
        this.type = type;
    }

    public final String getType() {
        return this.type;
    }
}
