/*
 * Translates low-level failures into the app's own error codes so callers can react to them. Any
 * error that matches no case is returned unchanged.
 */
package app.errors

import errors.BleError
import retrofit2.HttpException
import java.security.cert.CertPathValidatorException
import java.security.cert.CertificateException
import udp.UdpTimeoutException

object ErrorMapper {
    fun mapError(error: Throwable): Throwable {
        return if (error is HttpException && error.code() == 422) {
            BleError(BleError.ErrorCode.REST_TOKEN_INVALID)
        } else if (error is java.util.concurrent.TimeoutException || error is UdpTimeoutException) {
            BleError(BleError.ErrorCode.DEVICE_NOT_REACHABLE)
        } else if (error is javax.net.ssl.SSLHandshakeException && error.cause is CertificateException && error.cause?.cause is CertPathValidatorException) {
            BleError(BleError.ErrorCode.REST_CERTIFICATE_INVALID)
        } else {
            error
        }
    }
}
