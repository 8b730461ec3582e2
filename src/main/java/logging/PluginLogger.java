package logging;

import timber.log.Timber;

/**
 * The plugins' logger: a thin tagged logger over Timber. forTag and tag give the same thing.
 */
public final class PluginLogger {

    private final String tag;

    private PluginLogger(String tag) {
        this.tag = tag;
    }

    public static PluginLogger forTag(String tag) {
        return new PluginLogger(tag);
    }

    public static PluginLogger tag(String tag) {
        return forTag(tag);
    }

    public static void logException(Throwable throwable) {
        Timber.e(throwable);
    }

    public void error(String message) {
        Timber.tag(tag).e(message);
    }

    public void error(Throwable throwable) {
        Timber.tag(tag).e(throwable);
    }

    public void log(String message) {
        Timber.tag(tag).i(message);
    }

    public void e(Throwable throwable, String message) {
        Timber.tag(tag).e(throwable, message);
    }
}
