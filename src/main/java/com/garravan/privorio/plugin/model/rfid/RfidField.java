/*
 * Lists RFID record fields: ID, NAME, STATUS and three date fields.
 */
package com.garravan.privorio.plugin.model.rfid;

public enum RfidField {
    ID,
    NAME,
    STATUS,
    EXPIRY_DATE,
    USED_DATE,
    CHANGED_DATE,
}
