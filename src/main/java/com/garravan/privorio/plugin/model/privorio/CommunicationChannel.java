/*
 * Maps the channel strings that the web layer sends to enum constants, and back again through
 * getValue.
 */
package com.garravan.privorio.plugin.model.privorio;

/**
 * The ways to reach a wallbox, by the value the web layer sends ("ble", "udp", "rest", "test").
 */
public enum CommunicationChannel {
    BLE("ble"),
    UDP("udp"),
    REST("rest"),
    TEST("test");

    private final String value;

    CommunicationChannel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The channel for a value in any case, or null for an unknown or null value.
     */
    public static CommunicationChannel fromValue(String value) {
        // A linear scan. equalsIgnoreCase is false for null, so "Rest" gives REST and null falls
        // through to the null return.
        for (CommunicationChannel channel : values()) {
            if (channel.value.equalsIgnoreCase(value)) {
                return channel;
            }
        }
        return null;
    }
}
