/*
 * Gives REST services two mappers. A status body becomes a Completable that completes or fails. A
 * Retrofit download becomes a Maybe holding a FileResponse, or an HttpException for an
 * unsuccessful reply.
 */
package udp;

import com.garravan.privorio.plugin.model.apibodies.AcceptStatus;
import com.garravan.privorio.plugin.model.apibodies.StatusResponseBody;
import com.garravan.privorio.plugin.model.responses.FileResponse;

import errors.BleError;

import java.io.IOException;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The base of the REST services: maps the wallbox's status replies and file downloads.
 */
public abstract class BaseRestService {

    /**
     * Completes when the wallbox accepted the request; any other status fails with the reply's
     * msg (or REST_BAD_RESPONSE's when it has none).
     */
    protected CompletableSource handleStatusResponse(StatusResponseBody status) {
        if (status.getAcceptStatus() == AcceptStatus.ACCEPTED) {
            return Completable.complete();
        }
        // A null or empty msg falls through to the BleError, so a status that is not ACCEPTED
        // always yields an error.
        if (status.getMsg() != null && !status.getMsg().isEmpty()) {
            return Completable.error(new RuntimeException(status.getMsg()));
        }
        return Completable.error(new BleError(BleError.ErrorCode.REST_BAD_RESPONSE));
    }

    /**
     * Gives the same result as handleStatusResponse; both names lead to one mapping.
     */
    protected CompletableSource mapStatusResponse(StatusResponseBody status) {
        return handleStatusResponse(status);
    }

    /**
     * A download as a FileResponse: the name from "Content-Disposition: attachment; filename=NAME",
     * the MIME type from "Content-Type: TYPE; charset=utf-8", and the body's bytes.
     */
    protected MaybeSource<FileResponse> mapResponse(Response<ResponseBody> response) throws IOException {
        if (!response.isSuccessful()) {
            return Maybe.error(new HttpException(response));
        }
        // Header lookup ignores case, so "content-disposition" finds Content-Disposition; e.g.
        // "attachment; filename=log.txt" gives "log.txt".
        String filename = response.headers().get("content-disposition").replace("attachment; filename=", "");
        // e.g. "text/plain; charset=utf-8" gives "text/plain"; any other charset stays in the
        // type.
        String mimeType = response.headers().get("Content-Type").replace("; charset=utf-8", "");
        // bytes() reads the whole body into memory.
        return Maybe.just(new FileResponse(filename, mimeType, response.body().bytes()));
    }
}
