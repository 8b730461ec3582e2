package app.privorio.client;

import com.garravan.privorio.plugin.model.apibodies.ConfigurationsBody;
import com.garravan.privorio.plugin.model.apibodies.ExternalMeterConnectionTestBody;

import io.reactivex.Completable;
import io.reactivex.Maybe;

/**
 * Interface between application and privorio.
 */
public interface PrivorioApi {

    /**
     * Read configuration parameters of a privorio device.
     *
     * @param chargerId     identifies a charging device.
     * @param configuration broad category to classify a configuration parameter.
     * @param key           directs a call to a specific parameter.
     * @return the read configurations.
     */
    Maybe getConfigurations(String chargerId, String configuration, String key);

    /**
     * Write configuration values to a privorio device.
     *
     * @param chargerId     identifies a charging device.
     * @param configuration broad category to classify a configuration parameter.
     * @param body          payload containing key-value pairs of config options.
     * @return completion of the write.
     */
    Completable writeConfigurations(String chargerId, String configuration, ConfigurationsBody body);

    /**
     * Read the network device interfaces of a privorio.
     *
     * @param chargerId identifies a charging device.
     * @return list of available network device interfaces {@link com.garravan.privorio.plugin.model.responses.NetworkInterfaceListResponse}.
     */
    Maybe getNetworkInterfaces(String chargerId);

    /**
     * End the charging session boost on a connected privorio.
     *
     * @param chargerId identifies a charging device.
     */
    Completable stopChargingSessionBoost(String chargerId);

    /**
     * Get the OCPP backend's status of a privorio.
     *
     * @param chargerId identifies a charging device.
     */
    Maybe getOcppStatus(String chargerId);

    /**
     * Start a charging session boost of a privorio with a charging current.
     *
     * @param chargerId  identifies a charging device.
     * @param maxCurrent current limit.
     */
    Completable startChargingSessionBoost(String chargerId, Integer maxCurrent);

    /**
     * Get the current PV status.
     *
     * @param chargerId identifies a charging device.
     * @return status information {@link com.garravan.privorio.plugin.model.responses.PVStatusResponse}.
     */
    Maybe getPvStatus(String chargerId);

    /**
     * Test the connection to an external meter.
     *
     * @param chargerId   identifies a charging device.
     * @param requestBody {@link ExternalMeterConnectionTestBody}
     */
    Completable testExternalMeter(String chargerId, ExternalMeterConnectionTestBody requestBody);

    /**
     * Get the external meter providers a privorio offers.
     *
     * @param chargerId identifies a charging device.
     */
    Maybe getExternalMeterProviders(String chargerId);

    /**
     * Read whether a privorio has the network module of a type.
     *
     * @param chargerId identifies a charging device.
     * @param modemType a network interface type's path (wifi, gsm).
     */
    Maybe getNetworkModule(String chargerId, String modemType);
}
