/*
 * Enumerates four outcome values: accepted, rejected, not found, and failed.
 */
package com.garravan.privorio.plugin.model.apibodies;

public enum AcceptStatus {
    ACCEPTED, REJECTED, NOT_FOUND, FAILED
}
