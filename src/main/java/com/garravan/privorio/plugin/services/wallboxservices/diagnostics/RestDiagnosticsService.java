/*
 * Downloads security logs and diagnostics from the privorio over REST as raw HTTP responses. Each
 * export subscribes on the io scheduler and delivers on the main thread. It then takes the single
 * response and hands it to mapResponse from BaseRestService, whose Maybe becomes the result.
 */
package com.garravan.privorio.plugin.services.wallboxservices.diagnostics;

import udp.BaseRestService;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;
import retrofit2.Retrofit;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Headers;

/**
 * REST implementation of DiagnosticsService. Both exports go to fixed paths and ignore privorioId.
 */
public class RestDiagnosticsService extends BaseRestService implements DiagnosticsService {
    private final DiagnosticsApi api;

    /**
     * Response<ResponseBody> keeps the status and headers for mapResponse. With this return type,
     * Retrofit does not turn a non-2xx status into an error by itself.
     */
    interface DiagnosticsApi {
        @GET("securitylogs/export")
        Observable<Response<ResponseBody>> exportSecurityLogs();

        @GET("configs/diagnostics/export")
        @Headers("Accept-Encoding: gzip, deflate, br")
        Observable<Response<ResponseBody>> exportDiagnostics();
    }

    public RestDiagnosticsService(Retrofit container) {
        api = container.create(DiagnosticsApi.class);
    }

    @Override
    public Maybe exportSecurityLogs(String privorioId) {
        // singleElement turns Retrofit's one emission into a Maybe, and flatMap replaces it with
        // the Maybe that mapResponse builds.
        return api.exportSecurityLogs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .singleElement()
                .flatMap(resp -> mapResponse(resp));
    }

    @Override
    public Maybe exportDiagnostics(String privorioId) {
        return api.exportDiagnostics()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .singleElement()
                .flatMap(resp -> mapResponse(resp));
    }
}
