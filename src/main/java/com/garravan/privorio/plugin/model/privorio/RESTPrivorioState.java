package com.garravan.privorio.plugin.model.privorio;

/**
 * Several names also appear in UDPPrivorioState, whose toString adds a prefix, so CHARGING here
 * prints differently from UDP_CHARGING.
 */
public enum RESTPrivorioState {
    IDLE,
    READY_FOR_CHARGING,
    CHARGING,
    SUSPENDED,
    RECOVER_FROM_ERROR,
    UNRECOVERABLE_ERROR,
    SERVICE_MODE,
    TOKEN_PROGRAMMING_MODE,
    UNAVAILABLE,
    OFFLINE,
    DEGRADED;
}
