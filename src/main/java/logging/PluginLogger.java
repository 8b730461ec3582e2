/*
 * Each instance logs under its own tag through Timber, so output appears only in the Timber trees
 * the app has planted. The static logException uses Timber's default tag instead.
 */
package logging;

import timber.log.Timber;

/**
 * The app's logger: Timber under one tag.
 */
public final class PluginLogger {

    private final String tag;

    private PluginLogger(String tag) {
        this.tag = tag;
    }

    public static PluginLogger forTag(String tag) {
        return new PluginLogger(tag);
    }

    public static void logException(Throwable error) {
        Timber.e(error);
    }

    public void log(String message) {
        Timber.tag(tag).i(message);
    }

    public void error(String message) {
        Timber.tag(tag).e(message);
    }

    public void error(Throwable error) {
        Timber.tag(tag).e(error);
    }

    public void error(Throwable error, String message) {
        Timber.tag(tag).e(error, message);
    }
}
