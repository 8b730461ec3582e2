/*
 * Forwards verbose, debug, warn and error messages to a backend only while the enabled flag is
 * set, and that flag starts false. The shared instance from getInstance is created lazily with the
 * default backend, while instances built with a backend use that one.
 */
package app.logging;

import java.util.Locale;

public class Logger {

    private static volatile Logger instance;
    private boolean enabled = false;
    private final LogBackend backend;

    public Logger(LogBackend backend) {
        // A null backend falls back to LogBackend.getDefault(), which is how the private
        // constructor, and so the shared instance, gets its backend.
        this.backend = backend == null ? LogBackend.getDefault() : backend;
    }

    private Logger() {
        this(null);
    }

    public static Logger getInstance() {
        // Double-checked locking: the volatile field lets this unlocked check see a fully built
        // instance, and the second check inside the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null) {
                    instance = new Logger();
                }
            }
        }
        return instance;
    }


    public void verbose(String msg) {
        if (enabled)
            backend.verbose(msg);
    }

    public void verboseFormat(String format, Object... args) {
        // The string is built only when logging is enabled, so disabled calls skip formatting;
        // Locale.ENGLISH keeps numbers locale-independent, e.g. %.1f of 1.5 gives 1.5 rather than
        // 1,5.
        if (enabled)
            backend.verbose(String.format(Locale.ENGLISH, format, args));
    }

    public void debug(String msg) {
        if (enabled)
            backend.debug(msg);
    }

    public void debugFormat(String format, Object... args) {
        if (enabled)
            backend.debug(String.format(Locale.ENGLISH, format, args));
    }

    public void warn(String msg) {
        if (enabled)
            backend.warn(msg);
    }

    public void warnFormat(String format, Object... args) {
        if (enabled)
            backend.warn(String.format(Locale.ENGLISH, format, args));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void error(String msg) {
        if (enabled)
            backend.error(msg);
    }

    public void errorFormat(String format, Object... args) {
        if (enabled)
            backend.error(String.format(Locale.ENGLISH, format, args));
    }

}
