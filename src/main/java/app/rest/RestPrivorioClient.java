/*
 * Adapts the wallbox's REST v1 endpoints to PrivorioApi by mapping each method's arguments onto a
 * RestPrivorioService call. Every call goes through read or write, which run the request on the IO
 * scheduler and deliver on the Android main thread. Some reads wrap the reply in a response model.
 * The chargerId reaches the wallbox only for the boost and PV status calls; the other methods
 * ignore it.
 */
package app.rest;

import app.privorio.client.PrivorioApi;

import com.garravan.privorio.plugin.model.apibodies.ConfigurationsBody;
import com.garravan.privorio.plugin.model.apibodies.ExternalMeterConnectionTestBody;
import com.garravan.privorio.plugin.model.apibodies.StatusResponseBody;
import com.garravan.privorio.plugin.model.responses.NetworkInterfaceListResponse;
import com.garravan.privorio.plugin.model.responses.OcppStatusResponse;
import com.garravan.privorio.plugin.model.responses.PVStatusResponse;

import udp.BaseRestService;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * PrivorioApi over the wallbox's REST API v1. Writes complete when the wallbox accepts them (see
 * handleStatusResponse); reads emit the parsed reply.
 */
public class RestPrivorioClient extends BaseRestService implements PrivorioApi {

    /**
     * Protected so RestPrivorioClientV2 can call the v2-only endpoint on the same service.
     */
    protected final RestPrivorioService service;

    public RestPrivorioClient(RestPrivorioService service) {
        this.service = service;
    }

    /** A configuration's path; none (the power configuration) is the configuration root, configs/. */
    private static String configPath(String configuration) {
        return configuration == null ? "" : configuration;
    }

    protected static <T> Maybe<T> read(Maybe<T> request) {
        // Subscribing on IO keeps the network call off the main thread, and observing on main lets
        // callers settle plugin calls there.
        return request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private Completable write(Observable<StatusResponseBody> request) {
        // The status body is checked only after the switch to the main thread, so
        // handleStatusResponse runs there.
        return request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(this::handleStatusResponse);
    }

    @Override
    public Maybe getConfigurations(String chargerId, String configuration, String key) {
        return read(service.getConfigurations(configPath(configuration), key));
    }

    @Override
    public Completable writeConfigurations(String chargerId, String configuration, ConfigurationsBody body) {
        return write(service.writeConfigurations(configPath(configuration), body));
    }

    @Override
    public Maybe getNetworkInterfaces(String chargerId) {
        // In v1 the ifconfig text is what NetworkInterfaceListResponse wraps.
        return read(service.getIfconfig()).map(NetworkInterfaceListResponse::new);
    }

    /** Ends a charging session boost (stopChargingSessionBoost): PV charging starts again. */
    @Override
    public Completable stopChargingSessionBoost(String chargerId) {
        return write(service.stopBoost(chargerId));
    }

    /** The OCPP backend's status. */
    @Override
    public Maybe getOcppStatus(String chargerId) {
        return read(service.getOcppStatus()).map(OcppStatusResponse::new);
    }

    /** Starts a charging session boost with maxCurrent (startChargingSessionBoost). */
    @Override
    public Completable startChargingSessionBoost(String chargerId, Integer maxCurrent) {
        // maxCurrent goes out as the current query, which RestPrivorioService gives in mA.
        return write(service.startBoost(chargerId, maxCurrent));
    }

    @Override
    public Maybe getPvStatus(String chargerId) {
        return read(service.getPvStatus(chargerId)).map(PVStatusResponse::new);
    }

    @Override
    public Completable testExternalMeter(String chargerId, ExternalMeterConnectionTestBody requestBody) {
        // chargerId is not sent; the body alone describes the meter to test.
        return write(service.testExternalMeter(requestBody));
    }

    /** The external meter providers the wallbox offers. */
    @Override
    public Maybe getExternalMeterProviders(String chargerId) {
        return read(service.getExternalMeterProviders());
    }

    /** Whether the wallbox has the network module of modemType's type path (wifi, gsm). */
    @Override
    public Maybe getNetworkModule(String chargerId, String modemType) {
        return read(service.getNetworkModule(modemType));
    }
}
