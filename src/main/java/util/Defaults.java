/*
 * A static helper only; orDefault returns the fallback, which may itself be null, for a null
 * value.
 */
package util;

/**
 * Fallbacks for optional values, e.g. a plugin call's options that the web layer left out.
 */
public final class Defaults {

    private Defaults() {
    }

    /** The value, or the fallback when the value is null. */
    public static <T> T orDefault(T value, T fallback) {
        return value != null ? value : fallback;
    }
}
