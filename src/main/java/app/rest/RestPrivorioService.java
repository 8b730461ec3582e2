/*
 * Retrofit declarations of the wallbox's REST endpoints that RestPrivorioClient calls. Reads
 * return a Maybe of the reply body. Writes return an Observable of StatusResponseBody, which the
 * client reduces to a Completable. The paths are relative, so they resolve against the base URL of
 * the Retrofit instance that creates the service.
 */
package app.rest;

import com.garravan.privorio.plugin.model.apibodies.ConfigurationsBody;
import com.garravan.privorio.plugin.model.apibodies.ExternalMeterConnectionTestBody;
import com.garravan.privorio.plugin.model.apibodies.NetworkModuleBody;
import com.garravan.privorio.plugin.model.apibodies.OcppStatusBody;
import com.garravan.privorio.plugin.model.apibodies.PVStatusBody;
import com.garravan.privorio.plugin.model.apibodies.StatusResponseBody;
import com.garravan.privorio.plugin.model.apibodies.v2.NetworkInterfaceListBodyV2;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The wallbox's REST paths behind PrivorioApi. A configuration lives at
 * configs/&lt;ConfigurationType.getConfigPath()&gt;: the path goes in as it is (displaytext/lang spans
 * two segments), and a key is asked for as a query, so it can't be taken for a path segment.
 */
public interface RestPrivorioService {

    /**
     * encoded = true keeps a slash in configPath unescaped, and an empty path gives configs/
     * itself.
     */
    @GET("configs/{configPath}")
    Maybe<ConfigurationsBody> getConfigurations(@Path(value = "configPath", encoded = true) String configPath, @Query("key") String key);

    /**
     * Follows the same path rule as the read; the body carries the entries to write.
     */
    @PUT("configs/{configPath}")
    Observable<StatusResponseBody> writeConfigurations(@Path(value = "configPath", encoded = true) String configPath, @Body ConfigurationsBody body);

    /** API v1: the interfaces as the text of ifconfig. */
    @GET("systems/network/ifconfig")
    Maybe<String> getIfconfig();

    /** API v2: the interfaces as JSON. */
    @GET("systems/network/interfaces")
    Maybe<NetworkInterfaceListBodyV2> getNetworkInterfaces();

    /** modemType: a NetworkInterfaceType's path (wifi, gsm). */
    @GET("configs/{modemType}/module")
    Maybe<NetworkModuleBody> getNetworkModule(@Path("modemType") String modemType);

    /**
     * Takes no serial number; the OCPP status is read from the configuration tree.
     */
    @GET("configs/ocpp/status")
    Maybe<OcppStatusBody> getOcppStatus();

    /**
     * The wallbox's serial number goes into the path.
     */
    @GET("wallboxes/{serialNumber}/pv-status")
    Maybe<PVStatusBody> getPvStatus(@Path("serialNumber") String serialNumber);

    /** Boosts the wallbox's charging session with current (mA), whatever the PV surplus. */
    @POST("wallboxes/{serialNumber}/start-boost")
    Observable<StatusResponseBody> startBoost(@Path("serialNumber") String serialNumber, @Query("current") Integer current);

    /** Ends the boost: the wallbox charges from the PV surplus again. */
    @POST("wallboxes/{serialNumber}/stop-boost")
    Observable<StatusResponseBody> stopBoost(@Path("serialNumber") String serialNumber);

    /**
     * Answers with a ConfigurationsBody, like the configuration reads do.
     */
    @GET("configs/externalmeter/providers")
    Maybe<ConfigurationsBody> getExternalMeterProviders();

    /**
     * Posts the meter's connection details and answers with a status body, like the other writes.
     */
    @POST("configs/externalmeter/test")
    Observable<StatusResponseBody> testExternalMeter(@Body ExternalMeterConnectionTestBody body);
}
