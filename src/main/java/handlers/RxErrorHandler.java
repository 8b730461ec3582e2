/*
 * Replaces RxJava's global error handler, and the last install wins. With no handler set, RxJava
 * passes these errors to the thread's uncaught exception handler.
 */
package handlers;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Where RxJava hands the errors it can no longer deliver.
 */
public final class RxErrorHandler {

    private RxErrorHandler() {
    }

    public static void install(Consumer<? super Throwable> handler) {
        RxJavaPlugins.setErrorHandler(handler);
    }
}
