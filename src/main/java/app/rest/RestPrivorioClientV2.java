/*
 * Reads the network interfaces from the v2 JSON endpoint instead of v1's ifconfig text; it
 * inherits every other call unchanged.
 */
package app.rest;

import com.garravan.privorio.plugin.model.responses.NetworkInterfaceListResponse;

import io.reactivex.Maybe;

/**
 * PrivorioApi over the wallbox's REST API v2: as v1, but the network interfaces come as JSON.
 */
public class RestPrivorioClientV2 extends RestPrivorioClient {

    public RestPrivorioClientV2(RestPrivorioService service) {
        super(service);
    }

    @Override
    public Maybe getNetworkInterfaces(String chargerId) {
        // Both versions wrap their reply in NetworkInterfaceListResponse, so callers see one type.
        return read(service.getNetworkInterfaces()).map(NetworkInterfaceListResponse::new);
    }
}
