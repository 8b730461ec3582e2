/*
 * Adds no state of its own. The message constructor leaves the code null, like BleError's
 * protected one.
 */
package errors;

/**
 * A BleError raised by the transports (the BLE gateway, the UDP connection): a code gives the same
 * message as BleError's, so the plugin can compare the two.
 */
public class BleException extends BleError {

    public BleException(ErrorCode code) {
        super(code);
    }

    public BleException(String message, Throwable cause) {
        super(message, cause);
    }
}
