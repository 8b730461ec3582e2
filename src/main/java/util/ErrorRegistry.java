/*
 * init replaces RxJava's global error handler, so it has to run before any stream can fail;
 * calling it again just sets the handler again.
 */
package util;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;
import timber.log.Timber;

/**
 * Sets up the app's error handling before anything else runs: an error that RxJava can no longer
 * deliver (its subscriber is gone, e.g. a wallbox answering after the call ended) is logged instead
 * of ending the app.
 */
public final class ErrorRegistry {

    private static final String TAG = "ErrorRegistry";

    private ErrorRegistry() {
    }

    public static void init() {
        RxJavaPlugins.setErrorHandler(error -> {
            // UndeliverableException only wraps the real error, so the error is unwrapped for the
            // log; every other error is logged as it is.
            Throwable cause = error instanceof UndeliverableException ? error.getCause() : error;
            Timber.tag(TAG).w(cause, "Undeliverable error");
        });
    }
}
