package data.store

import java.io.IOException

/**
 * @param message The detail message.
 * @param cause The cause of the exception.
 */
class StoreException(
    message: String,
    cause: Throwable? = null
) : IOException(message, cause)
