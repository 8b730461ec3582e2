/*
 * Enum of interface kinds whose constants use one of two constructors. MOBILE uses the name-only
 * one, so its IP and MAC parameters stay null, while the other three set both.
 */
package com.garravan.privorio.plugin.model.privorio;

import com.garravan.privorio.plugin.infrastructure.ble.PrivorioParameter;

/**
 * Maps each interface kind to its network device name and to the privorio parameters that hold its
 * IP and MAC.
 */
public enum InterfaceType {
    LAN("eth0", PrivorioParameter.LAN_IP, PrivorioParameter.LAN_MAC),
    WIFI("wlan0", PrivorioParameter.WIFI_CLIENT_IP, PrivorioParameter.WIFI_MAC),
    /**
     * Shares WIFI_MAC with WIFI, so both kinds report the same MAC parameter.
     */
    ACCESS_POINT("eth1", PrivorioParameter.WIFI_SERVER_IP, PrivorioParameter.WIFI_MAC),
    MOBILE("ppp0");

    private final String name;
    private PrivorioParameter ipParameter;
    private PrivorioParameter macParameter;

    InterfaceType(final String name) {
        this.name = name;
    }

    InterfaceType(
            final String name,
            final PrivorioParameter ipParameter,
            final PrivorioParameter macParameter
    ) {
        this.name = name;
        this.ipParameter = ipParameter;
        this.macParameter = macParameter;
    }

    /**
     * Returns null for MOBILE, which sets no IP parameter; getMacParameter behaves the same way.
     */
    public PrivorioParameter getIpParameter() {
        return ipParameter;
    }

    public PrivorioParameter getMacParameter() {
        return macParameter;
    }

    public String getName() {
        return this.name;
    }
}
