/*
 * Unchecked, and it carries a message only, with no cause.
 */
package errors;

/**
 * A firmware update that has failed: it ends the legacy update and is reported to the web layer.
 */
public class UpdateException extends RuntimeException {

    public UpdateException(String message) {
        super(message);
    }
}
