/*
 * Names the seven session fields that a SessionsFilter can compare against.
 */
package com.garravan.privorio.plugin.model.sessions;

public enum SessionsField {
    SOCKET_NUMBER,
    SOCKET_SERIAL_NUMBER,
    SESSION_START_DATE,
    SESSION_END_DATE,
    CHARGING_SESSION_STATUS,
    TERMINATION_REASON,
    CHARGING_TOKEN_ID
}
