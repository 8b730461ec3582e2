/*
 * Sends certificate operations to the privorio over REST through a Retrofit proxy created once in
 * the constructor. Each upload wraps the raw bytes as one multipart part named files[]. Every call
 * subscribes on the io scheduler and delivers on the Android main thread. Install bodies and the
 * info text are dropped, so those calls report only success or error. The web UI import status
 * goes through mapStatusResponse, and the listing yields its body wrapped in
 * CertificateListResponse.
 */
package com.garravan.privorio.plugin.services.wallboxservices.certificates;

import com.garravan.privorio.plugin.model.apibodies.CertificateBody;
import com.garravan.privorio.plugin.model.apibodies.CertificateListBody;
import com.garravan.privorio.plugin.model.apibodies.StatusResponseBody;
import com.garravan.privorio.plugin.model.responses.CertificateListResponse;

import udp.BaseRestService;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * REST implementation of CertificateService. No call uses privorioId; the target comes from the
 * container passed to the constructor.
 */
public class RestCertificateService extends BaseRestService implements CertificateService {

    /**
     * Retrofit proxy for CertificateApi, built in the constructor and shared by every public
     * method.
     */
    private final CertificateApi api;

    /**
     * Paths are relative, so they resolve against the base URL of the Retrofit container. The two
     * password-protected uploads send the password as a query parameter, not as a multipart part.
     */
    interface CertificateApi {
        @POST("certificates/install/ocppserver")
        @Multipart
        Observable<CertificateBody> installOcppServerCertificate(@Query("password") String password,
                                                             @Part MultipartBody.Part file);

        @POST("configs/webui/certificate/import")
        @Multipart
        Observable<StatusResponseBody> importWebuiCertificate(@Query("password") String password,
                                                          @Part MultipartBody.Part file);

        @POST("certificates/install/centralsystem")
        @Multipart
        Observable<CertificateBody> installCentralSystemCertificate(@Part MultipartBody.Part file);

        @GET("configs/webui/certificate/info")
        Observable<String> getCertificateInfo();

        @GET("certificates/")
        Observable<CertificateListBody> listCertificates();
    }

    /**
     * Nothing is sent here; create only builds the proxy, and each request runs when the returned
     * stream is subscribed.
     */
    public RestCertificateService(Retrofit container) {
        api = container.create(CertificateApi.class);
    }

    @Override
    public Completable installOcppServerCertificate(String privorioId, String password, byte[] certificate) {
        // The file name is cert.pfx and the content type is text/plain, whatever the bytes hold.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("files[]", "cert.pfx", RequestBody.create(certificate,MediaType.get("text/plain")));
        // flatMapCompletable waits for both the parsed body and the end of the Observable, so the
        // Completable finishes after the single response. An HTTP or parse error passes straight
        // through as the Completable's error.
        return api.installOcppServerCertificate(password, filePart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(RestCertificateService::discardCertificateBody);
    }

    @Override
    public Completable importWebuiCertificate(String privorioId, String password, byte[] certificate) {
        // Built the same way as the OCPP upload part, also named cert.pfx.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("files[]", "cert.pfx", RequestBody.create(certificate,MediaType.get("text/plain")));
        // The status body decides the outcome, since mapStatusResponse from BaseRestService
        // supplies the Completable for it.
        return api.importWebuiCertificate(password, filePart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(this::mapImportStatus);
    }

    @Override
    public Completable installCentralSystemCertificate(String privorioId, byte[] certificate) {
        // Central system certificates go as cert.pem, still typed text/plain, and no password is
        // sent.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("files[]", "cert.pem", RequestBody.create(certificate,MediaType.get("text/plain")));
        return api.installCentralSystemCertificate(filePart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(RestCertificateService::discardPemInstall);
    }

    @Override
    public Completable getCertificateInfo(String privorioId) {
        // A subscriber sees only completion or the request's error.
        return api.getCertificateInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(RestCertificateService::discardInfo);
    }

    @Override
    public Maybe listCertificates(String privorioId) {
        // singleElement turns Retrofit's single emission into a Maybe, and map wraps the body. A
        // source that ends without an item would give an empty Maybe rather than an error.
        return api.listCertificates()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .singleElement()
                .map(r -> new CertificateListResponse(r));
    }

    /**
     * Completes at once, so the install counts as done as soon as a body is parsed.
     */
    private static CompletableSource discardCertificateBody(CertificateBody ignored) {
        return Completable.complete();
    }

    /**
     * An instance method because mapStatusResponse is inherited from BaseRestService.
     */
    private CompletableSource mapImportStatus(StatusResponseBody response) {
        return mapStatusResponse(response);
    }

    /**
     * Same behaviour as discardCertificateBody, kept for the central system upload.
     */
    private static CompletableSource discardPemInstall(CertificateBody ignored) {
        return Completable.complete();
    }

    /**
     * The info text returned by the privorio is not passed on to the caller.
     */
    private static CompletableSource discardInfo(String ignored) {
        return Completable.complete();
    }
}
