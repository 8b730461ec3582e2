/*
 * Reaches MVA endpoints on the privorio over REST, addressing each MVA by serial number and type
 * in the URL path. Every call subscribes on the io scheduler and delivers on the Android main
 * thread. Listing and status return the parsed body as a Maybe, and synchronization reports only
 * completion. Export reads the raw response and builds a FileResponse from its name, MIME type and
 * bytes.
 */
package com.garravan.privorio.plugin.services.wallboxservices.mva;

import com.garravan.privorio.plugin.model.responses.FileResponse;
import com.garravan.privorio.plugin.model.responses.MvaSynchronizationResponse;
import com.garravan.privorio.plugin.model.responses.MvaSynchronizationStatusResponse;
import com.garravan.privorio.plugin.model.responses.MvaWallboxesResponse;

import udp.BaseRestService;

import java.io.IOException;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Path;

public class RestMvaService extends BaseRestService implements MvaService {

    private final MvaApi api;

    interface MvaApi {
        @GET("mvas/")
        Observable<MvaWallboxesResponse> listMvas();

        /**
         * encoded = true inserts serial number and type into the path as given, so the caller must
         * escape reserved characters. An unescaped '/' would add a path segment.
         */
        @GET("mvas/synch/{serialNumber}/{type}")
        Observable<MvaSynchronizationResponse> synchronizeMva(@Path(value = "serialNumber", encoded = true) String serialNumber,
                                                              @Path(value = "type", encoded = true) String type);
        /**
         * Returns the raw Response so that mapFileDownload can read the headers and the status.
         */
        @GET("mvas/export/{serialNumber}/{type}")
        Observable<Response<ResponseBody>> exportMva(@Path(value = "serialNumber", encoded = true) String serialNumber,
                                          @Path(value = "type", encoded = true) String type);
        @GET("mvas/synch/status/{serialNumber}/{type}")
        Observable<MvaSynchronizationStatusResponse> getSynchronizationStatus(@Path(value = "serialNumber", encoded = true) String serialNumber,
                                                                              @Path(value = "type", encoded = true) String type);


    }

    public RestMvaService(Retrofit container) {
        api = container.create(MvaApi.class);
    }

    @Override
    public Maybe listMvas(String privorioId) {
        // Emits the parsed MvaWallboxesResponse unchanged; privorioId is not used.
        return api.listMvas()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .singleElement();
    }

    @Override
    public Completable synchronizeMva(String mvaSerialNumber, String mvaType) {
        // Synchronization is triggered by a GET. Its parsed body is dropped by
        // emptySynchronization, so only success or error reaches the caller.
        return api.synchronizeMva(mvaSerialNumber, mvaType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(restMvaSynchronizeResp -> emptySynchronization(restMvaSynchronizeResp));
    }

    @Override
    public Maybe exportMva(String mvaSerialNumber, String mvaType) {
        // flatMap hands the single response to mapFileDownload. An IOException thrown there
        // becomes the Maybe's error.
        return api.exportMva(mvaSerialNumber, mvaType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .singleElement()
                .flatMap(mvaFileResp -> mapFileDownload(mvaFileResp));
    }

    @Override
    public Maybe getSynchronizationStatus(String mvaSerialNumber, String mvaType) {
        return api.getSynchronizationStatus(mvaSerialNumber, mvaType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .singleElement();
    }

    private static CompletableSource emptySynchronization(MvaSynchronizationResponse synchronizeResponse) {
        return Completable.complete();
    }
    private static MaybeSource mapFileDownload(Response<ResponseBody> resp) throws IOException {
        // Without this check, an error response would be read as a file. A non-2xx status becomes
        // an HttpException error instead.
        if (!resp.isSuccessful()) {
            return Maybe.error(new HttpException(resp));
        }
        String filename = resp.headers().get("content-disposition");
        // Strips the exact prefix: 'attachment; filename=log.zip' gives 'log.zip'. A header
        // without that exact prefix is kept whole.
        filename = filename.replace("attachment; filename=","");
        String mimeType = resp.headers().get("Content-Type");
        // 'application/zip; charset=utf-8' becomes 'application/zip'. The match is exact and
        // case-sensitive, so other charset spellings stay in.
        mimeType = mimeType.replace("; charset=utf-8","");
        // bytes() reads the whole body into memory at once.
        byte[] data = resp.body().bytes();
        return Maybe.just(new FileResponse(filename, mimeType, data));
    }
}
