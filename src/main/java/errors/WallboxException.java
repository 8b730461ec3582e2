package errors;

/**
 * A wallbox that can't take the request; the plugin answers it as unavailable.
 */
public class WallboxException extends RuntimeException {
}
