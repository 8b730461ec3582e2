/*
 * Signals a rejected PIN or PUK; the remaining attempt count goes into the message and a field.
 */
package app.pin;

public class InvalidPinException extends com.yubico.yubikit.core.application.CommandException {

    private final int remainingAttempts;

    public InvalidPinException(int remainingAttempts) {
        super("Invalid PIN/PUK. Remaining attempts: " + remainingAttempts);
        this.remainingAttempts = remainingAttempts;
    }
}
