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
     * @param chargerId    identifies a charging device.
     * @param updateSource source of the update.
     * @param body         payload containing key-value pairs of config options.
     * @return completion of the write.
     */
    Completable writeConfigurations(String chargerId, String updateSource, ConfigurationsBody body);

    /**
     * Read the network device interfaces of a privorio.
     *
     * @param chargerId identifies a charging device.
     * @return list of available network device interfaces {@link com.garravan.privorio.plugin.model.responses.NetworkInterfaceListResponse}.
     */
    Maybe getNetworkInterfaces(String chargerId);

    /**
     * Trigger the charging procedure on a connected privorio.
     *
     * @param chargerId identifies a charging device.
     */
    Completable startCharging(String chargerId);

    /**
     * Get the current status of a privorio.
     *
     * @param chargerId identifies a charging device.
     */
    Maybe getStatus(String chargerId);

    /**
     * Limit the charging current of a privorio.
     *
     * @param chargerId  identifies a charging device.
     * @param maxCurrent current limit.
     */
    Completable setChargingCurrent(String chargerId, Integer maxCurrent);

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
     * Get the current status of the external meter.
     *
     * @param chargerId identifies a charging device.
     */
    Maybe getMeterStatus(String chargerId);

    /**
     * Read the status of a session.
     *
     * @param chargerId identifies a charging device.
     */
    Maybe getSessionStatus(String chargerId, String sessionId);
}
