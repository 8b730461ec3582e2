/*
 * Gives the app one entry point to a device reached over BLE or UDP. initialize builds the BLE
 * gateway, both channels, a local cache of known wallboxes and the token store, and the channel,
 * cache and token methods need it to have run first. Almost every request method asks
 * RequestFactory for a service built from the caller's DefaultOptions and that token store, calls
 * one method on it, and returns the resulting Completable, Maybe or Single without subscribing.
 * Failsafe currents travel apart from the privorio list: updatePrivorioList writes them as LMGMT
 * configuration entries keyed by privorio number, and fetchMergedPrivorioList reads those entries
 * back onto the fetched list.
 */
package app.privorio;

import request.RequestFactory;

import app.store.AppPreferencesStore;
import app.store.KeyValueStore;
import app.store.StoreMigrationManager;
import app.store.TokenStore;

import android.content.Context;

import channel.BleChannel;
import channel.UdpChannel;
import channel.PrivorioChannel;

import errors.BleError;

import com.garravan.privorio.plugin.infrastructure.ble.BleGateway;
import com.garravan.privorio.plugin.infrastructure.ble.BleGatewayImpl;
import com.garravan.privorio.plugin.model.apibodies.ConfigurationsBody;
import com.garravan.privorio.plugin.model.apibodies.ExternalMeterConnectionTestBody;
import com.garravan.privorio.plugin.model.apibodies.KeyValueBody;
import com.garravan.privorio.plugin.model.options.ConfigurationType;
import com.garravan.privorio.plugin.model.options.DefaultOptions;
import com.garravan.privorio.plugin.model.options.EnrollmentConfigurationOptions;
import com.garravan.privorio.plugin.model.options.FilterOptions;
import com.garravan.privorio.plugin.model.options.InstallerSettingType;
import com.garravan.privorio.plugin.model.options.MvaRecordType;
import com.garravan.privorio.plugin.model.options.NetworkInterfaceType;
import com.garravan.privorio.plugin.model.options.SessionsOptions;
import com.garravan.privorio.plugin.model.options.UpdateLanguageOptions;
import com.garravan.privorio.plugin.model.options.UpdateOptions;
import com.garravan.privorio.plugin.model.options.PrivorioListOptions;
import com.garravan.privorio.plugin.model.options.PrivorioOptions;
import com.garravan.privorio.plugin.model.responses.KnownWallboxesResponse;
import com.garravan.privorio.plugin.model.responses.RfidTokenResponse;
import com.garravan.privorio.plugin.model.responses.UpdateResponse;
import com.garravan.privorio.plugin.model.responses.PrivorioListResponse;
import com.garravan.privorio.plugin.model.responses.PrivorioResponse;
import com.garravan.privorio.plugin.model.privorio.CommunicationChannel;
import com.garravan.privorio.plugin.model.privorio.PrivorioInfoP40;
import com.garravan.privorio.plugin.model.privorio.PrivorioTokens;
import com.garravan.privorio.plugin.services.cache.CachedPrivorio;
import com.garravan.privorio.plugin.services.cache.PrivorioCacheService;
import com.garravan.privorio.plugin.services.wallboxservices.system.SystemService;
import com.garravan.privorio.plugin.services.wallboxservices.privorio.PrivorioService;

import app.privorio.client.PrivorioApi;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import io.reactivex.functions.Consumer;

public class PrivorioFacade {

    /**
     * The key must match the one written in updatePrivorioList, e.g. privorio number 3 gives
     * failsafe_current_serial_3.
     */
    private static boolean matchesFailsafeKey(PrivorioResponse privorio, KeyValueBody keyValue) {
        // The number is appended by string concatenation and compared exactly and
        // case-sensitively, so number 12 matches only failsafe_current_serial_12 and never
        // failsafe_current_serial_1. A config entry with a null key throws NullPointerException
        // here.
        return keyValue.getKey().equals("failsafe_current_serial_" + privorio.getNumber());
    }

    /**
     * Sets each privorio's failsafe current from the config entry keyed by its number, changing and
     * returning the same list. Only the first matching entry is used, and its value is parsed as a
     * decimal int, e.g. "16" gives 16; a privorio with no entry keeps none.
     */
    private static PrivorioListResponse applyFailsafeCurrents(PrivorioListResponse privorioList, ConfigurationsBody configs) {
        // Each privorio scans the whole config list, and entries whose keys belong to no privorio
        // in the list are ignored.
        for (PrivorioResponse privorio : privorioList.wallboxes) {
            configs.getConfigs().stream()
                    .filter(keyValueBody -> matchesFailsafeKey(privorio, keyValueBody))
                    .findFirst()
                    .map(KeyValueBody::getValue)
                    .map(Integer::parseInt)
                    .ifPresent(privorio::setFailsafeCurrent);
        }
        return privorioList;
    }

    /**
     * These fields stay null until initialize runs. The channel methods, the cache methods and
     * hasCachedTokens dereference them, so calling those first throws NullPointerException, and
     * request methods would hand a null token store to RequestFactory.
     */
    private BleGateway bleManager;
    /**
     * Both channels share the PrivorioChannel type, so sendRequest and disconnect only choose
     * between them and make the same call on either.
     */
    private PrivorioChannel udpChannel;
    private PrivorioChannel bleChannel;
    /**
     * Passed to every service that RequestFactory builds here, and queried directly by
     * hasCachedTokens for PrivorioTokens keyed by serial number.
     */
    private KeyValueStore storage;
    private PrivorioCacheService privorioCache;

    /**
     * Calling initialize again replaces both channels, the cache service and the token store with
     * new instances, and re-initializes the shared BLE gateway with the new context.
     */
    public void initialize(Context context) {
        // Get initialized ble manager
        bleManager = BleGatewayImpl.getInstance();
        // The gateway is initialized before BleChannel is constructed, so the channel is built
        // around an already initialized gateway.
        bleManager.initialize(context);
        udpChannel = new UdpChannel(context);
        bleChannel = new BleChannel(this.bleManager);

        // Backed by app preferences, with a StoreMigrationManager passed in alongside;
        // cachePrivorio, removeCachedPrivorio and getCachedWallboxes all go through this instance.
        privorioCache = new PrivorioCacheService(new AppPreferencesStore(context), new StoreMigrationManager());

        // Token store
        storage = new TokenStore(context);
    }

    public boolean hasCachedTokens(String serialNumber) {
        try {
            // Only a non-null stored entry counts as present; exceptions other than BleError
            // propagate to the caller.
            PrivorioTokens tokens = storage.get(PrivorioTokens.class, serialNumber);
            return tokens != null;
        } catch (BleError missing) {
            // The token store throws this for a key it doesn't hold.
            return false;
        }
    }

    /**
     * Sends a request over the BLE channel or, for any other channel, over UDP.
     *
     * @param channel  Communication channel
     * @param callback Result callback
     * @param error    Error callback
     */

    public void sendRequest(CommunicationChannel channel, Consumer<Object> callback, Consumer<Throwable> error) {
        // A null channel is not an error here: it fails the BLE check and goes to UDP like any
        // other value.
        if (channel != null && channel == CommunicationChannel.BLE)
            bleChannel.sendRequest(callback, error);
        else
            udpChannel.sendRequest(callback, error);
    }

    /**
     * Disconnects
     *
     * @param channel Communication channel
     */

    public void disconnect(CommunicationChannel channel) {
        // Only one channel is closed per call, BLE for BLE and UDP for null or any other value, so
        // a caller that used both must call disconnect for each.
        if (channel != null && channel == CommunicationChannel.BLE)
            bleChannel.disconnect();
        else udpChannel.disconnect();
    }

    /**
     * Pass-throughs to the cache service set up in initialize.
     */
    public void cachePrivorio(CachedPrivorio cachedPrivorio) {
        privorioCache.cachePrivorio(cachedPrivorio);
    }

    public void removeCachedPrivorio(String serialNumber) {
        privorioCache.removeCachedPrivorio(serialNumber);
    }

    public KnownWallboxesResponse getCachedWallboxes() {
        return privorioCache.readCachedWallboxes();
    }

    public Completable setCommissioningEnabled(DefaultOptions options, Boolean enabled) {
        // Each request method builds a fresh service on every call, so no service instance is kept
        // between calls. This class never subscribes, so running the request is left to whoever
        // subscribes to the returned value.
        return RequestFactory.systemService().create(options, storage).setCommissioningEnabled(enabled);
    }

    public Completable setAvailability(DefaultOptions options, String privorioId, boolean available) {
        // Targets the privorio by privorioId; the serial number reaches the service only through
        // options, as in startCharging, stopCharging and unlockPrivorio.
        return RequestFactory.privorioService().create(options, storage).setAvailability(privorioId, available);
    }

    public Completable uploadUpdate(DefaultOptions options, UpdateOptions updateOptions, Context context) {
        // The Android context is forwarded together with the update options and the serial number
        // read from options.
        return RequestFactory.updateService().create(options, storage).uploadUpdate(options.getSerialNumber(), updateOptions, context);
    }

    public Completable login(DefaultOptions options, String username, String password) {
        // All the authentication calls pass options.getSerialNumber() as their first argument,
        // followed by the credentials unchanged.
        return RequestFactory.authenticationService().create(options, storage).login(options.getSerialNumber(), username, password);
    }

    public Completable changePassword(DefaultOptions options, String username, String currentPassword, String newPassword) {
        return RequestFactory.authenticationService().create(options, storage).changePassword(options.getSerialNumber(), username, currentPassword, newPassword);
    }

    public Completable resetPassword(DefaultOptions options, String username, String resetCode, String newPassword) {
        return RequestFactory.authenticationService().create(options, storage).resetPassword(options.getSerialNumber(), username, resetCode, newPassword);
    }

    public Completable freshLogin(DefaultOptions options, String username, String password) {
        return RequestFactory.authenticationService().create(options, storage).freshLogin(options.getSerialNumber(), username, password);
    }

    public Completable logout(DefaultOptions options) {
        return RequestFactory.authenticationService().create(options, storage).logout(options.getSerialNumber());
    }

    public Completable startEnrollment(DefaultOptions options) {
        return RequestFactory.enrollmentService().create(options, storage).startEnrollment(options.getSerialNumber());
    }

    public Maybe getOcppStatus(DefaultOptions options) {
        // Returns a raw Maybe, as many methods here do, so the emitted type is set by the service
        // and callers must cast.
        return RequestFactory.configurationService().create(options, storage).getOcppStatus(options.getSerialNumber());
    }

    public Maybe fetchNetworkInterfaces(DefaultOptions options) {
        return RequestFactory.configurationService().create(options, storage).getNetworkInterfaces(options.getSerialNumber());
    }

    public Maybe hasNetworkModule(DefaultOptions options, NetworkInterfaceType interfaceType) {
        // The interface type is reduced to its path string; a null interfaceType throws
        // NullPointerException when that path is read.
        return RequestFactory.configurationService().create(options, storage).getNetworkModule(options.getSerialNumber(), interfaceType.getTypePath());
    }

    public Completable startCharging(DefaultOptions options, String privorioId) {
        return RequestFactory.privorioService().create(options, storage).startCharging(privorioId);
    }

    public Maybe updatePrivorio(DefaultOptions options, PrivorioOptions privorioOptions) {
        return RequestFactory.privorioService().create(options, storage).updatePrivorio(options.getSerialNumber(), privorioOptions);
    }

    public Completable logoutAll(DefaultOptions options) {
        return RequestFactory.authenticationService().create(options, storage).logoutAll(options.getSerialNumber());
    }

    public Completable stopCharging(DefaultOptions options, String privorioId) {
        return RequestFactory.privorioService().create(options, storage).stopCharging(privorioId);
    }

    public Completable updatePrivorioInfoP40(DefaultOptions options, PrivorioInfoP40 privorioInfo) {
        // The P40 calls, like the device-service calls, pass no serial number beyond what options
        // carries.
        return RequestFactory.privorioService().create(options, storage).updatePrivorioInfoP40(privorioInfo);
    }

    public Maybe listCertificates(DefaultOptions options) {
        return RequestFactory.certificateService().create(options, storage).listCertificates(options.getSerialNumber());
    }

    public Maybe getInstallerModeState(DefaultOptions options) {
        return RequestFactory.systemService().create(options, storage).getInstallerModeState(options.getSerialNumber());
    }

    public Maybe fetchInstallerSetting(DefaultOptions options, InstallerSettingType settingType) {
        // Here the setting type comes before the serial number, the reverse of most calls.
        return RequestFactory.systemService().create(options, storage).getInstallerSetting(settingType, options.getSerialNumber());
    }

    public Maybe getLockedSettings(DefaultOptions options) {
        return RequestFactory.systemService().create(options, storage).getLockedSettings(options.getSerialNumber());
    }

    public Completable syncSystemTime(DefaultOptions options) {
        // The time is read when syncSystemTime is called, not when the returned Completable is
        // subscribed, so a delayed subscription sends an older time. Integer division truncates
        // the milliseconds, e.g. 1234567 ms gives 1234 s.
        SystemService systemService = RequestFactory.systemService().create(options, storage);
        // Unix time in seconds
        long timestamp = System.currentTimeMillis() / 1000L;
        return systemService.synchronizeTime(options.getSerialNumber(), timestamp);
    }

    public Maybe fetchPrivorioStatus(DefaultOptions options) {
        return RequestFactory.privorioService().create(options, storage).getPrivorio(options.getSerialNumber());
    }

    /**
     * Passes configurationKey to getConfigurations at the path of configType.
     */
    public Maybe readConfiguration(DefaultOptions options, ConfigurationType configType, String configurationKey) {
        // fetchMergedPrivorioList calls the same service method directly, with a null key and the
        // LMGMT path.
        return RequestFactory.configurationService().create(options, storage).getConfigurations(options.getSerialNumber(), configType.getConfigPath(), configurationKey);
    }

    public Completable updateConfigurations(DefaultOptions options, ConfigurationsBody body) {
        // Passes a null path, where updateConfiguration passes configType's path; both send the
        // whole body with the serial number.
        return RequestFactory.configurationService().create(options, storage).writeConfigurations(options.getSerialNumber(), null, body);
    }

    public Completable updateConfiguration(DefaultOptions options, ConfigurationType configType, ConfigurationsBody body) {
        return RequestFactory.configurationService().create(options, storage).writeConfigurations(options.getSerialNumber(), configType.getConfigPath(), body);
    }

    public Maybe getExternalMeterProviders(DefaultOptions options) {
        return RequestFactory.configurationService().create(options, storage).getExternalMeterProviders(options.getSerialNumber());
    }

    public Maybe predictBestCertificateVerificationMode(DefaultOptions options) {
        // Device-service calls rely only on the service built from options; no serial number is
        // passed explicitly.
        return RequestFactory.deviceService().create(options, storage).predictBestCertificateVerificationMode();
    }

    public Maybe readRestApiSerialNumber(DefaultOptions options) {
        return RequestFactory.deviceService().create(options, storage).readRestApiSerialNumber();
    }

    public Maybe getPvStatus(DefaultOptions options) {
        return RequestFactory.configurationService().create(options, storage).getPvStatus(options.getSerialNumber());
    }

    public Completable factoryReset(DefaultOptions options) {
        return RequestFactory.systemService().create(options, storage).factoryReset(options.getSerialNumber());
    }

    public Maybe getPowerConfiguration(DefaultOptions options) {
        return RequestFactory.privorioService().create(options, storage).getPowerConfiguration(options.getSerialNumber());
    }

    public Completable stopChargingSessionBoost(DefaultOptions options) {
        return RequestFactory.configurationService().create(options, storage).stopChargingSessionBoost(options.getSerialNumber());
    }

    public Completable deactivateInstallerMode(DefaultOptions options) {
        // Takes no serial number, unlike reboot and factoryReset on the same service.
        return RequestFactory.systemService().create(options, storage).deactivateInstallerMode();
    }

    public Maybe readRestApiVersion(DefaultOptions options) {
        return RequestFactory.deviceService().create(options, storage).readRestApiVersion();
    }

    public Completable lockSettings(DefaultOptions options, String[] keys) {
        // The keys array is handed over as given, and lockSettings takes no serial number.
        return RequestFactory.systemService().create(options, storage).lockSettings(keys);
    }

    public Completable getCertificateInfo(DefaultOptions options) {
        return RequestFactory.certificateService().create(options, storage).getCertificateInfo(options.getSerialNumber());
    }

    public Completable unlockPrivorio(DefaultOptions options, String privorioId) {
        return RequestFactory.privorioService().create(options, storage).unlockPrivorio(privorioId);
    }

    public Completable installCentralSystemCertificate(DefaultOptions options, byte[] certificate) {
        // The three certificate installs pass the raw certificate bytes, and the two that take a
        // password pass it alongside.
        return RequestFactory.certificateService().create(options, storage).installCentralSystemCertificate(options.getSerialNumber(), certificate);
    }

    public Completable installOcppServerCertificate(DefaultOptions options, String password, byte[] certificate) {
        return RequestFactory.certificateService().create(options, storage).installOcppServerCertificate(options.getSerialNumber(), password, certificate);
    }

    public Completable importWebuiCertificate(DefaultOptions options, String password, byte[] certificate) {
        return RequestFactory.certificateService().create(options, storage).importWebuiCertificate(options.getSerialNumber(), password, certificate);
    }

    public Maybe fetchSessions(DefaultOptions options, SessionsOptions sessionOptions) {
        return RequestFactory.privorioService().create(options, storage).getSessions(options.getSerialNumber(), sessionOptions);
    }

    public Maybe readRfidTokens(DefaultOptions options, FilterOptions filterOptions) {
        // getChannel() must not be null here, because equals is called on it. UDP reads the logs
        // through the privorio service; every other channel reads them through the RFID service.
        if (options.getChannel().equals(CommunicationChannel.UDP))
            return RequestFactory.privorioService().create(options, storage).getRfidTokens(options.getSerialNumber(), filterOptions);
        else
            return RequestFactory.rfidService().create(options, storage).readRfidTokens(options.getSerialNumber(), filterOptions);
    }

    public Single getPortalUpdateInfo(DefaultOptions options) {
        // The update-status calls return Single, so callers always get either a value or an error,
        // never an empty completion.
        return RequestFactory.updateService().create(options, storage).getPortalUpdateInfo(options.getSerialNumber());
    }

    public Completable prepareUpload(DefaultOptions options) {
        return RequestFactory.updateService().create(options, storage).prepareUpload(options.getSerialNumber());
    }

    public Single checkForUpdates(DefaultOptions options, UpdateLanguageOptions languageOptions) {
        return RequestFactory.updateService().create(options, storage).checkForUpdates(options.getSerialNumber(), languageOptions);
    }

    public Maybe exportRfidTokens(DefaultOptions options) {
        // Export always goes through the RFID service, whatever the channel, unlike readRfidTokens
        // above, which switches to the privorio service for UDP.
        return RequestFactory.rfidService().create(options, storage).exportRfidTokens(options.getSerialNumber());

    }

    public Completable reboot(DefaultOptions options) {
        return RequestFactory.systemService().create(options, storage).reboot(options.getSerialNumber());
    }

    public Maybe updateRfidToken(DefaultOptions options, RfidTokenResponse newToken) {
        return RequestFactory.rfidService().create(options, storage).updateRfidToken(options.getSerialNumber(), newToken);
    }

    public Maybe addRfidToken(DefaultOptions options, RfidTokenResponse token) {
        return RequestFactory.rfidService().create(options, storage).addRfidToken(options.getSerialNumber(), token);
    }

    public Completable importRfidTokens(DefaultOptions options, byte[] data) {
        return RequestFactory.rfidService().create(options, storage).importRfidTokens(options.getSerialNumber(), data);
    }

    public Completable testMeterConnection(DefaultOptions options, ExternalMeterConnectionTestBody testBody) {
        return RequestFactory.configurationService().create(options, storage).testExternalMeter(options.getSerialNumber(), testBody);
    }

    public Maybe fetchEnrollment(DefaultOptions options) {
        return RequestFactory.enrollmentService().create(options, storage).fetchEnrollment(options.getSerialNumber());
    }

    public Completable startEnrollmentWithConfiguration(DefaultOptions options, EnrollmentConfigurationOptions enrollmentOptions) {
        return RequestFactory.enrollmentService().create(options, storage).startEnrollmentWithConfiguration(enrollmentOptions);
    }

    public Completable startEnrollmentWithConfigurationP40(DefaultOptions options, EnrollmentConfigurationOptions enrollmentOptions) {
        return RequestFactory.enrollmentService().create(options, storage).startEnrollmentWithConfigurationP40(enrollmentOptions);
    }

    public Completable deleteRfidToken(DefaultOptions options, String tokenId) {
        return RequestFactory.rfidService().create(options, storage).deleteRfidToken(options.getSerialNumber(), tokenId);
    }

    public Maybe exportSecurityLogs(DefaultOptions options) {
        return RequestFactory.diagnosticsService().create(options, storage).exportSecurityLogs(options.getSerialNumber());
    }

    public Completable startChargingSessionBoost(DefaultOptions options, Integer currentLimit) {
        // currentLimit is a boxed Integer forwarded as is, so a null value reaches the service
        // untouched.
        return RequestFactory.configurationService().create(options, storage).startChargingSessionBoost(options.getSerialNumber(), currentLimit);
    }

    public Maybe getSynchronizationStatus(DefaultOptions options, MvaRecordType recordType) {
        // The record type is reduced to its path string; synchronizeMva and exportMva use the same
        // path for the same record type.
        return RequestFactory.mvaService().create(options, storage).getSynchronizationStatus(options.getSerialNumber(), recordType.getMvaRecordPath());
    }

    public Completable isCommunicationChannelAvailable(DefaultOptions options) {
        return RequestFactory.deviceService().create(options, storage).isCommunicationChannelAvailable();
    }

    public Maybe listMvas(DefaultOptions options) {
        return RequestFactory.mvaService().create(options, storage).listMvas(options.getSerialNumber());
    }

    public Completable unenroll(DefaultOptions options) {
        return RequestFactory.enrollmentService().create(options, storage).unenroll(options.getSerialNumber());
    }

    public Single checkUpdate(DefaultOptions options) {
        // Reads getRequestStatus, which is a separate service call from getUploadStatus further
        // down.
        return RequestFactory.updateService().create(options, storage).getRequestStatus(options.getSerialNumber());
    }

    public Maybe getPrivorioInfoP40(DefaultOptions options) {
        return RequestFactory.privorioService().create(options, storage).getPrivorioInfoP40();
    }

    public Completable synchronizeMva(DefaultOptions options, MvaRecordType recordType) {
        return RequestFactory.mvaService().create(options, storage).synchronizeMva(options.getSerialNumber(), recordType.getMvaRecordPath());
    }

    public Maybe exportMva(DefaultOptions options, MvaRecordType recordType) {
        return RequestFactory.mvaService().create(options, storage).exportMva(options.getSerialNumber(), recordType.getMvaRecordPath());
    }

    public Maybe exportDiagnostics(DefaultOptions options) {
        return RequestFactory.diagnosticsService().create(options, storage).exportDiagnostics(options.getSerialNumber());
    }

    public Single getUploadStatus(DefaultOptions options) {
        return RequestFactory.updateService().create(options, storage).getUploadStatus(options.getSerialNumber());
    }

    public Completable applyUpdate(DefaultOptions options, UpdateResponse updateResponse) {
        // The chosen UpdateResponse is sent with requestUpdate, while executeUpdate calls
        // startUpload. Each is a separate request, and this class enforces no order among
        // prepareUpload, uploadUpdate, applyUpdate and executeUpdate.
        return RequestFactory.updateService().create(options, storage).requestUpdate(options.getSerialNumber(), updateResponse);
    }

    public Completable executeUpdate(DefaultOptions options) {
        return RequestFactory.updateService().create(options, storage).startUpload(options.getSerialNumber());
    }

    public Completable updatePrivorioList(DefaultOptions options, PrivorioListOptions privorioList) {
        // Both services come from the same options and token store; the configuration service is
        // held as PrivorioApi, which provides writeConfigurations.
        PrivorioService privorioService = RequestFactory.privorioService().create(options, storage);
        PrivorioApi privorioApi = RequestFactory.configurationService().create(options, storage);
        ConfigurationsBody configsBody = new ConfigurationsBody();
        // Only wallboxes with a non-null failsafe current produce an entry, e.g. number 3 with 16
        // gives failsafe_current_serial_3 = "16". The key must stay in step with
        // matchesFailsafeKey, or fetchMergedPrivorioList will not find it.
        for (PrivorioOptions privorio : privorioList.getWallboxes()) {
            if (null != privorio.getFailsafeCurrent()) {
                String key = "failsafe_current_serial_" + privorio.getNumber();
                // The string is read back with Integer.parseInt in applyFailsafeCurrents, so the
                // stored value must be a plain decimal int for the round trip to succeed.
                String value = privorio.getFailsafeCurrent().toString();
                KeyValueBody keyValue = new KeyValueBody(key, value);
                configsBody.addConfig(keyValue);
            }
        }

        // If this list update ends in an error, andThen never subscribes to the configuration
        // write, so failsafe entries are written only after a successful list update.
        Completable listCompletable = privorioService.updateWallboxes(options.getSerialNumber(), privorioList);
        // With no failsafe entries the list request is returned alone. Otherwise the LMGMT
        // configuration update carrying those entries is chained after it.
        return (configsBody.getConfigs().size() > 0) ? listCompletable.andThen(privorioApi.writeConfigurations(
                        options.getSerialNumber(), ConfigurationType.LMGMT.getConfigPath(), configsBody)) :
                listCompletable;
    }

    /**
     * Requests the privorio list and the LMGMT configuration for the same serial number and hands
     * both to applyFailsafeCurrents. Each privorio then gets its failsafe current from that
     * configuration.
     */
    public Single fetchMergedPrivorioList(DefaultOptions options, FilterOptions filterOptions) {
        // Single.zip subscribes to both requests and calls applyFailsafeCurrents only when both
        // succeed. An error from either, or one thrown inside applyFailsafeCurrents, becomes the
        // error of the returned Single.
        PrivorioService privorioService = RequestFactory.privorioService().create(options, storage);
        PrivorioApi privorioApi = RequestFactory.configurationService().create(options, storage);
        // toSingle turns an empty configuration result into a NoSuchElementException error, so a
        // missing LMGMT configuration fails the whole result instead of yielding the list without
        // failsafe currents.
        Single failsafesSingle = privorioApi.getConfigurations(
                        options.getSerialNumber(), ConfigurationType.LMGMT.getConfigPath(), null)
                .toSingle();
        // The casts assume the list source yields a PrivorioListResponse and the configuration
        // source a ConfigurationsBody.
        return Single.zip(privorioService.getPrivorioList(options.getSerialNumber(), filterOptions), failsafesSingle, (privorioList, configs) -> applyFailsafeCurrents((PrivorioListResponse) privorioList, (ConfigurationsBody) configs));
    }
}
