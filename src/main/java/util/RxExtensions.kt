package util

import errors.BleError
import io.reactivex.Maybe

/** The answer of a request the channel doesn't offer: fails as UNIMPLEMENTED. */
fun <T> notImplemented(): Maybe<T> = Maybe.error(BleError(BleError.ErrorCode.UNIMPLEMENTED))
