/*
 * Answers DeviceService from two endpoints that need no login, created on the given Retrofit
 * instance. version() is the shared pipeline: it subscribes on IO, delivers on the main thread and
 * takes the first reply as a Maybe. The version read, the availability check and the mode
 * prediction all reuse it, and they differ only in how they treat its reply or error.
 */
package com.garravan.privorio.plugin.services.wallboxservices.device;

import app.errors.ErrorMapper;

import com.garravan.privorio.plugin.model.privorio.CertificateVerificationMode;
import com.garravan.privorio.plugin.model.responses.RestApiInfoResponse;

import errors.BleError;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.http.GET;

/**
 * REST implementation of DeviceService, asked without a login: info/version and info/serialnumber.
 * The channel is available when info/version answers; the best verification mode is SECURE when
 * it answers over the client's (SECURE) verification, INSECURE when that fails on the wallbox's
 * certificate (ErrorMapper's REST_CERTIFICATE_INVALID), and any other failure is passed on.
 */
public class RestDeviceService implements DeviceService {

    private final InfoApi api;

    /**
     * Package-private; Retrofit implements it when the service is constructed.
     */
    interface InfoApi {
        @GET("info/version")
        Observable<RestApiInfoResponse> getVersion();
        @GET("info/serialnumber")
        Observable<RestApiInfoResponse> getSerialNumber();
    }

    public RestDeviceService(Retrofit retrofit) {
        api = retrofit.create(InfoApi.class);
    }

    private Maybe<RestApiInfoResponse> version() {
        // singleElement gives the first reply, or completes empty if no reply arrives.
        return api.getVersion().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).singleElement();
    }

    private static boolean isCertificateInvalid(Throwable error) {
        // The error is mapped first because only the mapped error carries the BleError code.
        Throwable mapped = ErrorMapper.INSTANCE.mapError(error);
        return mapped instanceof BleError && ((BleError) mapped).getCode() == BleError.ErrorCode.REST_CERTIFICATE_INVALID;
    }

    @Override
    public Maybe predictBestCertificateVerificationMode() {
        // The reply's content is ignored: any answer shows that the client's own verification
        // works.
        return version().map(info -> new RestApiInfoResponse(CertificateVerificationMode.SECURE))
                .onErrorResumeNext(error -> isCertificateInvalid(error)
                        ? Maybe.just(new RestApiInfoResponse(CertificateVerificationMode.INSECURE)) : Maybe.error(error));
    }

    @Override
    public Maybe readRestApiSerialNumber() {
        return api.getSerialNumber().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).singleElement();
    }

    @Override
    public Maybe readRestApiVersion() {
        return version();
    }

    @Override
    public Completable isCommunicationChannelAvailable() {
        // Drops the reply, so it completes on any answer and errors with the request's failure.
        return version().ignoreElement();
    }
}
