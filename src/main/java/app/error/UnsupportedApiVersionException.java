/*
 * Signals a REST API version the app has no client for; the message names only the major number.
 */
package app.error;

import com.garravan.privorio.plugin.model.privorio.SemanticVersion;

/**
 * The wallbox's REST API version has no client in the app.
 */
public class UnsupportedApiVersionException extends RuntimeException {

    public UnsupportedApiVersionException(SemanticVersion version) {
        // For example, version "3.0.1" gives "Unsupported API version: 3".
        super("Unsupported API version: " + version.getMajor());
    }
}
