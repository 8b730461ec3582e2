package app.privorio.client;

import com.garravan.privorio.plugin.model.apibodies.ConfigurationsBody;
import com.garravan.privorio.plugin.model.apibodies.ExternalMeterConnectionTestBody;

import jb.b_2;
import jb.n_2;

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
    n_2 getConfigurations(String chargerId, String configuration, String key);

    /**
     * Write configuration values to a privorio device.
     *
     * @param chargerId    identifies a charging device.
     * @param updateSource source of the update.
     * @param body         payload containing key-value pairs of config options.
     * @return completion of the write.
     */
    b_2 writeConfigurations(String chargerId, String updateSource, ConfigurationsBody body);

    /**
     * Read the network device interfaces of a privorio.
     *
     * @param chargerId identifies a charging device.
     * @return list of available network device interfaces {@link com.garravan.privorio.plugin.model.responses.NetworkInterfaceListResponse}.
     */
    n_2 getNetworkInterfaces(String chargerId);

    /**
     * Trigger the charging procedure on a connected privorio.
     *
     * @param chargerId identifies a charging device.
     */
    b_2 startCharging(String chargerId);

    /**
     * Get the current status of a privorio.
     *
     * @param chargerId identifies a charging device.
     */
    n_2 getStatus(String chargerId);

    /**
     * Limit the charging current of a privorio.
     *
     * @param chargerId  identifies a charging device.
     * @param maxCurrent current limit.
     */
    b_2 setChargingCurrent(String chargerId, Integer maxCurrent);

    /**
     * Get the current PV status.
     *
     * @param chargerId identifies a charging device.
     * @return status information {@link com.garravan.privorio.plugin.model.responses.PVStatusResponse}.
     */
    n_2 getPvStatus(String chargerId);

    /**
     * Test the connection to an external meter.
     *
     * @param chargerId   identifies a charging device.
     * @param requestBody {@link ExternalMeterConnectionTestBody}
     */
    b_2 testExternalMeter(String chargerId, ExternalMeterConnectionTestBody requestBody);

    /**
     * Get the current status of the external meter.
     *
     * @param chargerId identifies a charging device.
     */
    n_2 getMeterStatus(String chargerId);

    /**
     * Read the status of a session.
     *
     * @param chargerId identifies a charging device.
     */
    n_2 getSessionStatus(String chargerId, String sessionId);
}
