/*
 * Carries an ErrorCode whose key also serves as the exception message, so the code survives
 * wherever only the message is passed on.
 */
package errors;

/**
 * The app's error with a code: the plugin rejects a call with its message, which the web layer
 * reads as the code's key.
 */
public class BleError extends RuntimeException {

    /**
     * Each key is an area prefix and a name, joined by a dot. The web layer sees the key, so
     * renaming one changes what it receives.
     */
    public enum ErrorCode {
        BLE_UNAUTHORIZED("BLE.UNAUTHORIZED"),
        BLE_POWERED_OFF("BLE.POWERED_OFF"),
        BLE_UNSUPPORTED("BLE.UNSUPPORTED"),
        INVALID_RESULT("APP.INVALID_RESULT"),
        UPDATE_FILE_MISSING("UPDATE.FILE_MISSING"),
        UNIMPLEMENTED("APP.UNIMPLEMENTED"),
        FILE_ERROR("APP.FILE_ERROR"),
        REST_BAD_RESPONSE("REST.BAD_RESPONSE"),
        REST_TOKEN_INVALID("REST.TOKEN_INVALID"),
        DEVICE_NOT_REACHABLE("DEVICE.NOT_REACHABLE"),
        REST_CERTIFICATE_INVALID("REST.CERTIFICATE_INVALID");

        private final String key;

        ErrorCode(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    private final ErrorCode code;

    public BleError(ErrorCode code) {
        this(code, null);
    }

    public BleError(ErrorCode code, Throwable cause) {
        super(code.getKey(), cause);
        this.code = code;
    }

    /**
     * For subclasses that carry a free-form message: the code stays null, so getCode returns null
     * for these errors.
     */
    protected BleError(String message, Throwable cause) {
        super(message, cause);
        this.code = null;
    }

    public ErrorCode getCode() {
        return code;
    }
}
