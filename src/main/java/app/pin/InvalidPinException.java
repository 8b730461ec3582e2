package app.pin;

public class InvalidPinException extends va.d_2 {

    private final int d;

    /**
     * The remaining attempt count is kept both in the message and in a field.
     */
    public InvalidPinException(int remainingAttempts) {
        super("Invalid PIN/PUK. Remaining attempts: " + remainingAttempts);
        this.d = remainingAttempts;
    }
}
