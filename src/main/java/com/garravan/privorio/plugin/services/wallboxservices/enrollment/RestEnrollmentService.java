/*
 * Turns each EnrollmentService call into one HTTP request on the Retrofit client it was given,
 * then adapts the answer to the interface's Rx type. The requests are cold: nothing is sent until
 * the caller subscribes, and each subscription sends the request again. Every chain does the
 * network work on the IO scheduler and delivers its result on the Android main thread. Answers
 * that carry a status go through the base class's handleStatusResponse, which turns them into a
 * Completable.
 */
package com.garravan.privorio.plugin.services.wallboxservices.enrollment;

import com.garravan.privorio.plugin.model.apibodies.StatusResponseBody;
import com.garravan.privorio.plugin.model.options.EnrollmentConfigurationOptions;
import com.garravan.privorio.plugin.model.responses.EnrollmentStatusResponse;

import udp.BaseRestService;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * REST implementation of EnrollmentService under enrollment/: the status is read as plain text
 * (ENROLLED, UNENROLLED, anything else FAILED); enrolling with the wallbox's stored portal
 * configuration, with a new one (P30 or P40) and unenrolling answer a status. No call uses
 * privorioId; the target comes from the client passed to the constructor.
 */
public class RestEnrollmentService extends BaseRestService implements EnrollmentService {

    private final EnrollmentApi api;

    /**
     * Retrofit builds an implementation of this interface at runtime. The paths have no leading
     * slash, so they are resolved below the base URL's path rather than at the host root.
     */
    interface EnrollmentApi {
        @POST("enrollment/start")
        Observable<StatusResponseBody> startEnrollment();
        @GET("enrollment/status")
        Observable<String> getStatus();
        @POST("enrollment/start/configuration")
        Observable<StatusResponseBody> startWithConfiguration(@Body EnrollmentConfigurationOptions options);
        @POST("enrollment/start/configuration/p40")
        Observable<StatusResponseBody> startWithConfigurationP40(@Body EnrollmentConfigurationOptions options);
        @POST("enrollment/unenroll")
        Observable<StatusResponseBody> unenroll();
    }

    public RestEnrollmentService(Retrofit retrofit) {
        api = retrofit.create(EnrollmentApi.class);
    }

    @Override
    public Completable startEnrollment(String privorioId) {
        // An HTTP error status reaches the Completable as an error from the call adapter before
        // handleStatusResponse sees any body. Otherwise, the one status body decides between
        // completion and failure.
        return api.startEnrollment().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(this::handleStatusResponse);
    }

    @Override
    public Maybe fetchEnrollment(String privorioId) {
        // singleElement turns the one text answer into a Maybe, and the Maybe ends empty if no
        // item arrived. The text is wrapped in an EnrollmentStatusResponse.
        return api.getStatus().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).singleElement().map(EnrollmentStatusResponse::new);
    }

    @Override
    public Completable startEnrollmentWithConfiguration(EnrollmentConfigurationOptions options) {
        // The Gson converter writes the options as the JSON body. The P40 call below sends the
        // same type to a path of its own.
        return api.startWithConfiguration(options).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(this::handleStatusResponse);
    }

    @Override
    public Completable startEnrollmentWithConfigurationP40(EnrollmentConfigurationOptions options) {
        return api.startWithConfigurationP40(options).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(this::handleStatusResponse);
    }

    @Override
    public Completable unenroll(String privorioId) {
        // Retrofit sends this POST, like startEnrollment's, with an empty body, because neither
        // API method takes a @Body.
        return api.unenroll().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(this::handleStatusResponse);
    }
}
