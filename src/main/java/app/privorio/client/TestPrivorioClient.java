package app.privorio.client;

import com.garravan.privorio.plugin.model.apibodies.ConfigurationsBody;
import com.garravan.privorio.plugin.model.apibodies.ExternalMeterConnectionTestBody;
import com.garravan.privorio.plugin.model.apibodies.KeyValueBody;
import com.garravan.privorio.plugin.model.responses.PVStatusResponse;
import com.garravan.privorio.plugin.model.privorio.PVStatus;

import jb.b_2;
import jb.n_2;

/**
 * Client for the test channel, returning fixed values.
 */
public class TestPrivorioClient implements PrivorioApi {

    /**
     * The body is ignored and nothing is stored, so getConfigurations never reflects a write.
     */
    @Override
    public b_2 writeConfigurations(String chargerId, String updateSource, ConfigurationsBody body) {
        return b_2.g();
    }

    @Override
    public n_2 getNetworkInterfaces(String chargerId) {
        return null;
    }

    @Override
    public n_2 getStatus(String chargerId) {
        return null;
    }

    @Override
    public b_2 setChargingCurrent(String chargerId, Integer maxCurrent) {
        return b_2.g();
    }

    @Override
    public n_2 getPvStatus(String chargerId) {
        // Fixed PV status: PV_BOOST with 60.
        return n_2.j(new PVStatusResponse(PVStatus.PV_BOOST, 60));
    }

    @Override
    public b_2 testExternalMeter(String chargerId, ExternalMeterConnectionTestBody requestBody) {
        return b_2.g();
    }

    @Override
    public n_2 getMeterStatus(String chargerId) {
        return null;
    }

    @Override
    public n_2 getSessionStatus(String chargerId, String sessionId) {
        return null;
    }

    /**
     * Returns the same three failsafe currents whatever configuration or key is asked for, so a
     * single-key request still gets all three entries.
     */
    @Override
    public n_2 getConfigurations(String chargerId, String configuration, String key) {
        ConfigurationsBody body = new ConfigurationsBody();
        body.addConfig(new KeyValueBody("failsafe_current_serial_1", "32000"));
        body.addConfig(new KeyValueBody("failsafe_current_serial_2", "11000"));
        body.addConfig(new KeyValueBody("failsafe_current_serial_3", "0"));
        return n_2.j(body);
    }

    @Override
    public b_2 startCharging(String chargerId) {
        return b_2.g();
    }
}
