/*
 * Lists UDP-reported states; toString prints CHARGING as UDP_CHARGING, while name() stays
 * CHARGING.
 */
package com.garravan.privorio.plugin.model.privorio;

public enum UDPPrivorioState {
    STARTUP,
    NOT_READY_FOR_CHARGING,
    READY_FOR_CHARGING,
    CHARGING,
    ERROR_IS_PRESENT,
    TEMPORARILY_INTERRUPTION;


    @Override
    public String toString() {
        return "UDP_" + super.toString();
    }
}
