/*
 * The two charging session states that the plugin tells apart.
 */
package com.garravan.privorio.plugin.model.sessions;

/**
 * State of a charging session: running (PWM_CHARGING) or ended (CLOSED).
 */
public enum SessionStatus {
    PWM_CHARGING,
    CLOSED
}
