/*
 * Static helpers with no state; the private constructor keeps the class from being instantiated.
 */
package conversion;

/**
 * Converts the currents of the parameters marked needsConversion between the app's milliamperes
 * and the wallbox's whole amperes, e.g. 16000 mA is 16 A; the wallbox drops a part of an ampere.
 */
public final class CurrentConverter {

    private static final int MILLIAMPERES_PER_AMPERE = 1000;

    private CurrentConverter() {
    }

    /** The wallbox's value for milliamperes; none (null) gives 0. */
    public static int toPrivorioValue(Integer milliamperes) {
        // Integer division truncates toward zero: 16999 mA gives 16 A, and -500 mA gives 0.
        return milliamperes == null ? 0 : milliamperes / MILLIAMPERES_PER_AMPERE;
    }

    /** Milliamperes for the wallbox's value. */
    public static int fromPrivorioValue(int amperes) {
        return amperes * MILLIAMPERES_PER_AMPERE;
    }
}
