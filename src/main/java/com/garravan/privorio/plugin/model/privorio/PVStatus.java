/*
 * Enumerates five PV states, PV_NONE through PV_BOOST, and exposes each one's status string
 * through getStatus.
 */
package com.garravan.privorio.plugin.model.privorio;

/**
 * Each status string equals its constant name.
 */
public enum PVStatus {
    PV_NONE("PV_NONE"),
    PV_PRE_CHARGING("PV_PRE_CHARGING"),
    PV_OPTIMIZING("PV_OPTIMIZING"),
    PV_X1_ACTIVE("PV_X1_ACTIVE"),
    PV_BOOST("PV_BOOST");
    private final String status;

    PVStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
