/*
 * Answers Privorio API calls for the TEST channel without any device: every method ignores its
 * arguments. Write-style calls complete at once with no effect, and reads return fixed data or
 * null.
 */
package app.privorio.client;

import com.garravan.privorio.plugin.model.apibodies.ConfigurationsBody;
import com.garravan.privorio.plugin.model.apibodies.ExternalMeterConnectionTestBody;
import com.garravan.privorio.plugin.model.apibodies.KeyValueBody;
import com.garravan.privorio.plugin.model.responses.PVStatusResponse;
import com.garravan.privorio.plugin.model.privorio.PVStatus;

import io.reactivex.Completable;
import io.reactivex.Maybe;

/**
 * Client for the test channel, returning fixed values.
 */
public class TestPrivorioClient implements PrivorioApi {

    @Override
    public Completable writeConfigurations(String chargerId, String configuration, ConfigurationsBody body) {
        return Completable.complete();
    }

    @Override
    public Maybe getNetworkInterfaces(String chargerId) {
        // Returns null instead of a Maybe, as do getOcppStatus, getExternalMeterProviders and
        // getNetworkModule; callers on this channel must check for null before subscribing.
        return null;
    }

    @Override
    public Maybe getOcppStatus(String chargerId) {
        return null;
    }

    @Override
    public Completable startChargingSessionBoost(String chargerId, Integer maxCurrent) {
        return Completable.complete();
    }

    @Override
    public Maybe getPvStatus(String chargerId) {
        // A fixed status of PV_BOOST, with 60 as the second constructor argument.
        return Maybe.just(new PVStatusResponse(PVStatus.PV_BOOST, 60));
    }

    @Override
    public Completable testExternalMeter(String chargerId, ExternalMeterConnectionTestBody requestBody) {
        return Completable.complete();
    }

    @Override
    public Maybe getExternalMeterProviders(String chargerId) {
        return null;
    }

    @Override
    public Maybe getNetworkModule(String chargerId, String modemType) {
        return null;
    }

    @Override
    public Maybe getConfigurations(String chargerId, String configuration, String key) {
        // Returns the same three failsafe entries whatever category or key is requested, so a
        // single-key request still gets all three; a new body is built on each call.
        ConfigurationsBody body = new ConfigurationsBody();
        body.addConfig(new KeyValueBody("failsafe_current_serial_1", "32000"));
        body.addConfig(new KeyValueBody("failsafe_current_serial_2", "11000"));
        body.addConfig(new KeyValueBody("failsafe_current_serial_3", "0"));
        return Maybe.just(body);
    }

    @Override
    public Completable stopChargingSessionBoost(String chargerId) {
        return Completable.complete();
    }
}
