/*
 * Implements PrivorioService over HTTP by turning each call into a request on the
 * Retrofit-generated PrivorioApi. Each request is subscribed on the RxJava io scheduler and
 * delivers its result on the Android main thread. Read calls narrow the response Observable to a
 * Maybe or Single and wrap the body in a response model. Write calls that get a status body pass
 * it to the inherited handleStatusResponse, which decides completion or error. updateWallboxes
 * chains two requests in a fixed order, and both update calls clear the failsafe current on the
 * caller's options before sending.
 */
package com.garravan.privorio.plugin.services.wallboxservices.privorio;

import com.garravan.privorio.plugin.model.apibodies.ConfigurationsBody;
import com.garravan.privorio.plugin.model.apibodies.KeyValueBody;
import com.garravan.privorio.plugin.model.apibodies.SessionListBody;
import com.garravan.privorio.plugin.model.apibodies.StatusResponseBody;
import com.garravan.privorio.plugin.model.apibodies.PrivorioInfoBody;
import com.garravan.privorio.plugin.model.apibodies.PrivorioListBody;
import com.garravan.privorio.plugin.model.filter.Ordering;
import com.garravan.privorio.plugin.model.options.AvailabilityOptions;
import com.garravan.privorio.plugin.model.options.FilterOptions;
import com.garravan.privorio.plugin.model.options.SessionsOptions;
import com.garravan.privorio.plugin.model.options.PrivorioListOptions;
import com.garravan.privorio.plugin.model.options.PrivorioOptions;
import com.garravan.privorio.plugin.model.responses.SessionListResponse;
import com.garravan.privorio.plugin.model.responses.PrivorioListResponse;
import com.garravan.privorio.plugin.model.responses.PrivorioResponse;
import com.garravan.privorio.plugin.model.sessions.SessionsField;
import com.garravan.privorio.plugin.model.sessions.SessionsFilter;
import com.garravan.privorio.plugin.model.privorio.PrivorioInfoP40;

import udp.BaseRestService;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import util.RxExtensionsKt;

import retrofit2.Retrofit;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * REST implementation of PrivorioService. Every call goes through PrivorioApi, which is created from
 * the client passed to the constructor.
 */
public class PrivorioRestClient extends BaseRestService implements PrivorioService {

	/**
	 * Created once in the constructor and shared by every call; the Retrofit instance's base URL
	 * prefixes the relative paths declared in PrivorioApi.
	 */
	private final PrivorioApi api;

	public PrivorioRestClient(Retrofit retrofit) {
		api = retrofit.create(PrivorioApi.class);
	}

	/**
	 * For three wallboxes this writes max_connected_wallboxes "3", plus privorio_serial_number_1
	 * and privorio_serial_number_2 taken from indexes 1 and 2. For an empty array it writes only
	 * max_connected_wallboxes "0".
	 */
	private ConfigurationsBody buildPrivorioConfig(PrivorioOptions[] wallboxes) {
		ConfigurationsBody config = new ConfigurationsBody();
		config.addConfig(new KeyValueBody("max_connected_wallboxes", String.valueOf(wallboxes.length)));
		for(int i = 1; i < wallboxes.length; i++) {
			config.addConfig(new KeyValueBody(String.format("privorio_serial_number_%d", i), wallboxes[i].getSerialNumber()));
		}
		return config;
	}

	/**
	 * Builds a two-entry body from a fetched privorio: max_current as the string form of
	 * getMaxCurrent, and phase_used as it is. A null max current throws here, and inside
	 * getPowerConfiguration's map that becomes an error on the Maybe.
	 */
	private static ConfigurationsBody buildPrivorioSettings(PrivorioResponse response) {
		ConfigurationsBody configurations = new ConfigurationsBody();
		configurations.addConfig(new KeyValueBody("max_current", response.getMaxCurrent().toString()));
		configurations.addConfig(new KeyValueBody("phase_used", response.getPhaseUsed()));
		return configurations;
	}

	interface PrivorioApi {
		@POST("wallboxes/")
		Observable<StatusResponseBody> setWallboxes(@Body PrivorioListOptions options);
		@GET("wallboxes/")
		Observable<PrivorioListBody> getWallboxes();
		@PUT("wallboxes/{serialNumber}/")
		Observable<PrivorioInfoBody> updatePrivorio(@Path("serialNumber") String serialNumber, @Body PrivorioOptions privorio);
		@GET("wallboxes/{serialNumber}")
		Observable<PrivorioInfoBody> getPrivorio(@Path("serialNumber") String serialNumber);
		@POST("wallboxes/{serialNumber}/start-charging")
		Observable<PrivorioInfoBody> startCharging(@Path("serialNumber") String serialNumber);
		@POST("wallboxes/{serialNumber}/stop-charging")
		Observable<PrivorioInfoBody> stopCharging(@Path("serialNumber") String serialNumber);
		@POST("wallboxes/{serialNumber}/change-availability")
		Observable<StatusResponseBody> changeAvailability(@Path("serialNumber") String serialNumber, @Body AvailabilityOptions policy);
		@POST("wallboxes/{serialNumber}/unlock")
		Observable<StatusResponseBody> unlock(@Path("serialNumber") String serialNumber);
		@PUT("configs/policy/")
		Observable<StatusResponseBody> updatePolicy(@Body ConfigurationsBody policy);
		/**
		 * Retrofit leaves out a query parameter whose value is null and repeats filters once per
		 * array element, so unset paging or ordering options add no parameter.
		 */
		@GET("sessions/")
		Observable<SessionListBody> getSessions(@Query("offset") Integer offset,
													 @Query("limit") Integer limit,
													 @Query("orderField") SessionsField orderField,
													 @Query("orderDir") Ordering orderDir,
													 @Query("filters") SessionsFilter[] filters);
	}

	//region Device

	@Override
	public Maybe getPrivorio(String privorioId) {
		// singleElement makes the Maybe complete empty if the Observable ends without an item and
		// fail if it emits more than one; the single body is wrapped in a PrivorioResponse.
		return api.getPrivorio(privorioId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).singleElement().map(PrivorioResponse::new);
	}

	@Override
	public Maybe updatePrivorio(String privorioId, PrivorioOptions options) {
		// Clearing the failsafe current mutates the caller's options object, so the request
		// carries a null failsafe current and the caller's object keeps that null afterwards.
		options.setFailsafeCurrent(null);
		// The URL path takes its serial number from options rather than from privorioId.
		return api.updatePrivorio(options.getSerialNumber(), options).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).singleElement().map(PrivorioResponse::new);
	}

	@Override
	public Maybe getPowerConfiguration(String privorioId) {
		// Builds on getPrivorio and reduces the full privorio response to the two configs made by
		// buildPrivorioSettings.
		return getPrivorio(privorioId).map(response -> buildPrivorioSettings((PrivorioResponse) response));
	}

	@Override
	public Completable updatePrivorioInfoP40(PrivorioInfoP40 privorio) {
		throw new RuntimeException("Unimplemented");
	}

	@Override
	public Completable updateWallboxes(String privorioId, PrivorioListOptions options) {
		// Every entry's failsafe current is cleared on the caller's own objects at call time,
		// before either request body is built.
		for(PrivorioOptions privorioOptions : options.getWallboxes()) {
			privorioOptions.setFailsafeCurrent(null);
		}
		// When subscribed, the policy PUT runs first, and andThen subscribes to the wallboxes POST
		// only after the policy status completes, so an error at the policy step means the list is
		// never sent.
		ConfigurationsBody privorioList = buildPrivorioConfig(options.getWallboxes());
		// The policy body counts every entry in the list but takes serial numbers only from index
		// 1 onward, as buildPrivorioConfig shows.
		return api.updatePolicy(privorioList).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(body -> toPolicyResult(this, body))
				.andThen(api.setWallboxes(options).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(body -> toWallboxesResult(this, body)));
	}

	@Override
	public Completable startCharging(String privorioId) {
		// The response body is discarded through ignoreStartResponse, so the Completable finishes
		// when the request's Observable finishes and fails only if the request itself errors.
		return api.startCharging(privorioId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(PrivorioRestClient::ignoreStartResponse);
	}

	@Override
	public Maybe getSessions(String privorioId, SessionsOptions options) {
		// limit and offset are read separately but passed offset first, matching the parameter
		// order of PrivorioApi.getSessions.
		Integer limit = options.getLimit();
		Integer offset = options.getOffset();
		return api.getSessions(offset, limit, options.getOrderField(), options.getOrderDir(), options.getFilters()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).singleElement().map(SessionListResponse::new);
	}

	@Override
	public Completable unlockPrivorio(String privorioId) {
		// The unlock status body goes through toUnlockResult to handleStatusResponse, which
		// decides whether the Completable completes or errors.
		return api.unlock(privorioId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(body -> toUnlockResult(this, body));
	}

	@Override
	public Single getPrivorioList(String privorioId, FilterOptions filter) {
		// Fetches the whole wallbox list in one GET; singleOrError signals an error if the
		// Observable completes without an item, and the single body is wrapped in a
		// PrivorioListResponse.
		return api.getWallboxes().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).singleOrError().map(PrivorioListResponse::new);
	}

	//endregion

	//region External

	@Override
	public Completable stopCharging(String privorioId) {
		// Same shape as startCharging: the returned info body is dropped by ignoreStopResponse.
		return api.stopCharging(privorioId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(PrivorioRestClient::ignoreStopResponse);
	}

	@Override
	public Completable setAvailability(String privorioId, boolean isAvailable) {
		// isAvailable is wrapped in an AvailabilityOptions body for the change-availability POST,
		// and the returned status is judged by handleStatusResponse.
		return api.changeAvailability(privorioId, new AvailabilityOptions(isAvailable))
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(body -> toAvailabilityResult(this, body));
	}

	@Override
	public Maybe getRfidTokens(String privorioId, FilterOptions filter) {
		return RxExtensionsKt.notImplemented();
	}

	//endregion

	//region Statistics

	@Override
	public Maybe getPrivorioInfoP40() {
		throw new RuntimeException("Unimplemented");
	}

	//endregion

	//region Helpers

	private static CompletableSource toAvailabilityResult(PrivorioRestClient client, StatusResponseBody body) {
		// The four to*Result helpers all forward to the inherited handleStatusResponse and differ
		// only in the call that uses them.
		return client.handleStatusResponse(body);
	}

	private static CompletableSource toUnlockResult(PrivorioRestClient client, StatusResponseBody body) {
		return client.handleStatusResponse(body);
	}

	private static CompletableSource toPolicyResult(PrivorioRestClient client, StatusResponseBody body) {
		return client.handleStatusResponse(body);
	}

	private static CompletableSource toWallboxesResult(PrivorioRestClient client, StatusResponseBody body) {
		return client.handleStatusResponse(body);
	}

	/**
	 * The returned privorio info is never read. The result is the same whatever the body holds.
	 */
	private static CompletableSource ignoreStartResponse(PrivorioInfoBody ignored) {
		return Completable.complete();
	}

	private static CompletableSource ignoreStopResponse(PrivorioInfoBody ignored) {
		// Returns an already completed source whatever body arrives, like ignoreStartResponse.
		return Completable.complete();
	}

	//endregion
}
