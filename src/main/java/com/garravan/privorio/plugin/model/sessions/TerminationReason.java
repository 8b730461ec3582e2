/*
 * Enumerates fifteen session termination reasons, among them unplugging, socket faults, power
 * loss, resets and user-initiated stops.
 */
package com.garravan.privorio.plugin.model.sessions;

public enum TerminationReason {
    UNPLUG_EV,
    SOCKET_FAILURE,
    LOCAL,
    REMOTE,
    SOCKET_FW_UPDATE,
    SOCKET_HEARTBEAT_TIMEOUT,
    SOCKET_REBOOT,
    POWER_LOSS,
    HARD_RESET,
    SOFT_RESET,
    UNLOCK_CONNECTOR,
    DE_AUTHORIZED,
    USER_TERMINATED_RFID,
    USER_TERMINATED_SMARTHOME,
    FORCE_CLOSE
}
