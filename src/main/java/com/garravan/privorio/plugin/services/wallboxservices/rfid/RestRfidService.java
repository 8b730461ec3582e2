/*
 * Maps each RfidService call onto one request of the RfidApi proxy that Retrofit builds from the
 * client given to the constructor. Every chain subscribes on the IO scheduler and hands its result
 * to the Android main thread, and no request goes out before subscription. Answers with a body
 * become Maybes of the response models. Status answers become Completables through the base
 * class's handleStatusResponse. The export's raw response goes to the base class's mapResponse.
 */
package com.garravan.privorio.plugin.services.wallboxservices.rfid;

import com.garravan.privorio.plugin.model.apibodies.RfidTokenBody;
import com.garravan.privorio.plugin.model.apibodies.RfidTokenListBody;
import com.garravan.privorio.plugin.model.apibodies.StatusResponseBody;
import com.garravan.privorio.plugin.model.filter.Filter;
import com.garravan.privorio.plugin.model.filter.Ordering;
import com.garravan.privorio.plugin.model.options.FilterOptions;
import com.garravan.privorio.plugin.model.responses.RfidTokenListResponse;
import com.garravan.privorio.plugin.model.responses.RfidTokenResponse;

import udp.BaseRestService;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * REST implementation of RfidService: the wallbox's token list under rfidtokens/, paged, sorted and
 * filtered as the sessions are (filters=FIELD-eq=VALUE, FIELD an RfidField); the CSV import goes as
 * form part "files[]" like the certificate uploads, and the export comes back as a FileResponse.
 * No call uses privorioId; the target comes from the client passed to the constructor.
 */
public class RestRfidService extends BaseRestService implements RfidService {

    private final RfidApi api;

    interface RfidApi {
        /**
         * Retrofit leaves out a query parameter whose value is null. It sends an array as one
         * filters parameter per element, so an empty filter array adds no filters parameter at
         * all.
         */
        @GET("rfidtokens/")
        Observable<RfidTokenListBody> listTokens(@Query("offset") int offset,
                                                 @Query("limit") int limit,
                                                 @Query("orderField") String orderField,
                                                 @Query("orderDir") Ordering orderDir,
                                                 @Query("filters") Filter[] filters);
        /**
         * The return type is Response, so the call adapter delivers the answer whatever its HTTP
         * status is, and mapResponse has to judge it.
         */
        @GET("rfidtokens/export")
        Observable<Response<ResponseBody>> exportTokens();
        /**
         * Retrofit URL-encodes the id into the path, so a slash in the id stays inside the one
         * segment.
         */
        @PUT("rfidtokens/{id}")
        Observable<RfidTokenBody> updateToken(@Path("id") String id, @Body RfidTokenBody token);
        @POST("rfidtokens/")
        Observable<RfidTokenBody> addToken(@Body RfidTokenBody token);
        @POST("rfidtokens/import")
        @Multipart
        Observable<StatusResponseBody> importTokens(@Part MultipartBody.Part file);
        @DELETE("rfidtokens/{id}")
        Observable<StatusResponseBody> deleteToken(@Path("id") String id);
    }

    public RestRfidService(Retrofit retrofit) {
        api = retrofit.create(RfidApi.class);
    }

    @Override
    public Maybe readRfidTokens(String privorioId, FilterOptions filter) {
        return api.listTokens(filter.getOffset(), filter.getLimit(), filter.getOrderField(), filter.getOrderDir(), filter.getFilters())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).singleElement().map(RfidTokenListResponse::new);
    }

    @Override
    public Maybe exportRfidTokens(String privorioId) {
        return api.exportTokens().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).singleElement().flatMap(this::mapResponse);
    }

    @Override
    public Maybe updateRfidToken(String privorioId, RfidTokenResponse token) {
        // Both the path id and the body come from token. The answer is read back as the token the
        // wallbox saved.
        return api.updateToken(token.getId(), new RfidTokenBody(token))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).singleElement().map(RfidTokenResponse::new);
    }

    @Override
    public Maybe addRfidToken(String privorioId, RfidTokenResponse token) {
        return api.addToken(new RfidTokenBody(token))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).singleElement().map(RfidTokenResponse::new);
    }

    @Override
    public Completable importRfidTokens(String privorioId, byte[] csv) {
        // The part is built when the method is called, not at subscription. An empty array still
        // sends a tokens.csv part, which is then empty.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("files[]", "tokens.csv", RequestBody.create(csv, MediaType.get("text/csv")));
        return api.importTokens(filePart).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(this::handleStatusResponse);
    }

    @Override
    public Completable deleteRfidToken(String privorioId, String tokenId) {
        return api.deleteToken(tokenId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(this::handleStatusResponse);
    }
}
