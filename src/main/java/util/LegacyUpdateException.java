/*
 * Has only a message constructor; the message goes to UpdateException unchanged.
 */
package util;

import errors.UpdateException;

/**
 * A failure that a legacy wallbox's web UI reports (a failed firmware update, a refused password
 * change); it is an UpdateException, so it ends the update loop.
 */
public class LegacyUpdateException extends UpdateException {

    public LegacyUpdateException(String message) {
        super(message);
    }
}
