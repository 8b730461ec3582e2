package app.store;

/**
 * This is unchecked, so store methods can throw it without declaring it.
 */
public class StoreException extends RuntimeException {

    /**
     * Overloaded constructor.
     *
     * @param msg message
     */
    public StoreException(String msg) {
        super(msg);
    }

    /**
     * Overloaded constructor.
     *
     * @param msg message
     * @param t   reason
     */
    public StoreException(String msg, Throwable t) {
        super(msg, t);
    }
}
