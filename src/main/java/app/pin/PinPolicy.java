package app.pin;

public enum PinPolicy {
    DEFAULT(0),
    NEVER(1),
    ONCE(2),
    ALWAYS(3);

    public final int value;

    PinPolicy(int value) {
        this.value = value;
    }

    public static PinPolicy fromValue(int val) {
        // The lookup uses declaration order, which matches each value here. Example: fromValue(2)
        // gives ONCE; fromValue(4) or fromValue(-1) throws.
        if (val >= 0 && val < values().length) {
            return values()[val];
        } else {
            throw new IllegalArgumentException("Not a valid PinPolicy :" + val);
        }

    }
}
