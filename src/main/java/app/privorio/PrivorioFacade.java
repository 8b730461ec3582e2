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

import jb.b_2;
import jb.n_2;
import jb.z_2;

import pb.e_2;

/**
 * Entry point that builds a service from the given options and the token store for each request.
 * initialize(Context) must run before any other method, since every field is null until then.
 */
public class PrivorioFacade {

    /**
     * The key must match the one written in updatePrivorioList, e.g. privorio number 3 gives
     * failsafe_current_serial_3.
     */
    private static boolean matchesFailsafeKey(PrivorioResponse privorio, KeyValueBody keyValue) {
        return keyValue.getKey().equals("failsafe_current_serial_" + privorio.getNumber());
    }

    /**
     * Sets each privorio's failsafe current from the config entry keyed by its number, changing and
     * returning the same list. Only the first matching entry is used, and its value is parsed as a
     * decimal int, e.g. "16" gives 16.
     */
    private static PrivorioListResponse applyFailsafeCurrents(PrivorioListResponse privorioList, ConfigurationsBody configs) {
        for (PrivorioResponse privorio : privorioList.wallboxes) {
            int currentLimit = Integer.parseInt(configs.getConfigs().stream()
                    .filter(keyValueBody -> matchesFailsafeKey(privorio, keyValueBody))
                    .findFirst()
                    .map(KeyValueBody::getValue)
                    .orElse(""));
            privorio.setFailsafeCurrent(currentLimit);
        }
        return privorioList;
    }

    private BleGateway bleManager;
    private PrivorioChannel udpChannel;
    private PrivorioChannel bleChannel;
    private KeyValueStore storage;
    private PrivorioCacheService privorioCache;

    public void initialize(Context context) {
        // Get initialized ble manager
        bleManager = BleGatewayImpl.getInstance();
        // The shared BLE gateway is initialized with this context before BleChannel receives it.
        bleManager.initialize(context);
        udpChannel = new UdpChannel(context);
        bleChannel = new BleChannel(this.bleManager);

        privorioCache = new PrivorioCacheService(new AppPreferencesStore(context), new StoreMigrationManager());

        // Token store
        storage = new TokenStore(context);
    }

    /**
     * True when any token entry is stored under this serial number. The tokens' content is not
     * checked.
     */
    public boolean hasCachedTokens(String serialNumber) {
        PrivorioTokens tokens = storage.get(PrivorioTokens.class, serialNumber);
        return tokens != null;
    }

    /**
     * Sends a request over the BLE channel or, for any other channel, over UDP.
     *
     * @param channel  Communication channel
     * @param callback Result callback
     * @param error    Error callback
     */

    public void sendRequest(CommunicationChannel channel, e_2 callback, e_2 error) {
        // A null channel also goes over UDP; only BLE uses bleChannel.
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
        // Same routing as sendRequest: a null channel disconnects the UDP channel.
        if (channel != null && channel == CommunicationChannel.BLE)
            bleChannel.disconnect();
        else udpChannel.disconnect();
    }

    public void cachePrivorio(CachedPrivorio cachedPrivorio) {
        privorioCache.cachePrivorio(cachedPrivorio);
    }

    public void removeCachedPrivorio(String serialNumber) {
        privorioCache.removeCachedPrivorio(serialNumber);
    }

    public KnownWallboxesResponse getCachedWallboxes() {
        return privorioCache.readCachedWallboxes();
    }

    /**
     * Each request method builds a new service from options and storage on every call. No service
     * is kept between calls.
     */
    public b_2 setPrivorioEnabled(DefaultOptions options, Boolean enabled) {
        return RequestFactory.systemService().create(options, storage).setPrivorioEnabled(enabled);
    }

    public b_2 setPrivorioFlag(DefaultOptions options, String flagKey, boolean flagValue) {
        return RequestFactory.privorioService().create(options, storage).setPrivorioFlag(flagKey, flagValue);
    }

    public b_2 performUpdate(DefaultOptions options, UpdateOptions updateBody, Context context) {
        return RequestFactory.updateService().create(options, storage).performUpdate(options.getSerialNumber(), updateBody, context);
    }

    public b_2 updateWifi(DefaultOptions options, String ssid, String password) {
        return RequestFactory.wifiService().create(options, storage).updateWifi(options.getSerialNumber(), ssid, password);
    }

    public b_2 connectWifi(DefaultOptions options, String ssid, String wifiPassword, String pskPassword) {
        return RequestFactory.wifiService().create(options, storage).connectWifi(options.getSerialNumber(), ssid, wifiPassword, pskPassword);
    }

    public b_2 disconnectWifi(DefaultOptions options, String ssid, String wifiPassword, String pskPassword) {
        return RequestFactory.wifiService().create(options, storage).disconnectWifi(options.getSerialNumber(), ssid, wifiPassword, pskPassword);
    }

    public b_2 setWifiSettings(DefaultOptions options, String ssid, String wifiPassword) {
        return RequestFactory.wifiService().create(options, storage).setWifiSettings(options.getSerialNumber(), ssid, wifiPassword);
    }

    public b_2 fetchWifiList(DefaultOptions options) {
        return RequestFactory.wifiService().create(options, storage).fetchWifiList(options.getSerialNumber());
    }

    public b_2 fetchNetworkStatus(DefaultOptions options) {
        return RequestFactory.enrollmentService().create(options, storage).fetchNetworkStatus(options.getSerialNumber());
    }

    public n_2 fetchNetworkSettings(DefaultOptions options) {
        return RequestFactory.configurationService().create(options, storage).fetchNetworkSettings(options.getSerialNumber());
    }

    public n_2 fetchNetworkInterfaces(DefaultOptions options) {
        return RequestFactory.configurationService().create(options, storage).fetchNetworkInterfaces(options.getSerialNumber());
    }

    public n_2 fetchNetworkInterface(DefaultOptions options, NetworkInterfaceType interfaceType) {
        return RequestFactory.configurationService().create(options, storage).fetchNetworkInterface(options.getSerialNumber(), interfaceType.getTypePath());
    }

    public b_2 fetchPrivorioByName(DefaultOptions options, String privorioName) {
        return RequestFactory.privorioService().create(options, storage).fetchPrivorioByName(privorioName);
    }

    public n_2 updatePrivorio(DefaultOptions options, PrivorioOptions privorioOptions) {
        return RequestFactory.privorioService().create(options, storage).updatePrivorio(options.getSerialNumber(), privorioOptions);
    }

    public b_2 fetchPrivorioInfo(DefaultOptions options) {
        return RequestFactory.wifiService().create(options, storage).fetchPrivorioInfo(options.getSerialNumber());
    }

    public b_2 fetchPrivorioInfoByName(DefaultOptions options, String privorioName) {
        return RequestFactory.privorioService().create(options, storage).fetchPrivorioInfoByName(privorioName);
    }

    public b_2 updatePrivorioInfo(DefaultOptions options, PrivorioInfoP40 privorioInfo) {
        return RequestFactory.privorioService().create(options, storage).updatePrivorioInfo(privorioInfo);
    }

    public n_2 fetchSystemInfo(DefaultOptions options) {
        return RequestFactory.certificateService().create(options, storage).fetchSystemInfo(options.getSerialNumber());
    }

    public n_2 fetchSystemStatus(DefaultOptions options) {
        return RequestFactory.systemService().create(options, storage).fetchSystemStatus(options.getSerialNumber());
    }

    public n_2 fetchInstallerSetting(DefaultOptions options, InstallerSettingType settingType) {
        return RequestFactory.systemService().create(options, storage).fetchInstallerSetting(settingType, options.getSerialNumber());
    }

    public n_2 fetchSystemDetails(DefaultOptions options) {
        return RequestFactory.systemService().create(options, storage).fetchSystemDetails(options.getSerialNumber());
    }

    public b_2 syncSystemTime(DefaultOptions options) {
        SystemService systemService = RequestFactory.systemService().create(options, storage);
        // Unix time in seconds
        long timestamp = System.currentTimeMillis() / 1000L;
        return systemService.syncSystemTime(options.getSerialNumber(), timestamp);
    }

    public n_2 fetchPrivorioStatus(DefaultOptions options) {
        return RequestFactory.privorioService().create(options, storage).fetchPrivorioStatus(options.getSerialNumber());
    }

    /**
     * Passes newValue to queryConfiguration at the path of configType.
     */
    public n_2 setConfigurationValue(DefaultOptions options, ConfigurationType configType, String newValue) {
        return RequestFactory.configurationService().create(options, storage).queryConfiguration(options.getSerialNumber(), configType.getConfigPath(), newValue);
    }

    public b_2 updateConfigurations(DefaultOptions options, ConfigurationsBody body) {
        // Sends the body with no configuration path, unlike updateConfiguration below.
        return RequestFactory.configurationService().create(options, storage).updateConfiguration(options.getSerialNumber(), null, body);
    }

    public b_2 updateConfiguration(DefaultOptions options, ConfigurationType configType, ConfigurationsBody body) {
        return RequestFactory.configurationService().create(options, storage).updateConfiguration(options.getSerialNumber(), configType.getConfigPath(), body);
    }

    public n_2 fetchConfiguration(DefaultOptions options) {
        return RequestFactory.configurationService().create(options, storage).fetchConfiguration(options.getSerialNumber());
    }

    public n_2 fetchAppVersion(DefaultOptions options) {
        return RequestFactory.deviceService().create(options, storage).fetchAppVersion();
    }

    public n_2 fetchDeviceInfo(DefaultOptions options) {
        return RequestFactory.deviceService().create(options, storage).fetchDeviceInfo();
    }

    public n_2 fetchDisplaySettings(DefaultOptions options) {
        return RequestFactory.configurationService().create(options, storage).fetchDisplaySettings(options.getSerialNumber());
    }

    public b_2 fetchPrivorioState(DefaultOptions options) {
        return RequestFactory.systemService().create(options, storage).fetchPrivorioState(options.getSerialNumber());
    }

    public n_2 fetchPrivorioLogs(DefaultOptions options) {
        return RequestFactory.privorioService().create(options, storage).fetchPrivorioLogs(options.getSerialNumber());
    }

    public b_2 fetchDeviceStatus(DefaultOptions options) {
        return RequestFactory.configurationService().create(options, storage).fetchDeviceStatus(options.getSerialNumber());
    }

    public b_2 fetchLicenseInfo(DefaultOptions options) {
        return RequestFactory.systemService().create(options, storage).fetchLicenseInfo();
    }

    public n_2 fetchDeviceList(DefaultOptions options) {
        return RequestFactory.deviceService().create(options, storage).fetchDeviceList();
    }

    public b_2 fetchConfigValues(DefaultOptions options, String[] keys) {
        return RequestFactory.systemService().create(options, storage).fetchConfigValues(keys);
    }

    public b_2 fetchPrivorioDetails(DefaultOptions options) {
        return RequestFactory.certificateService().create(options, storage).fetchPrivorioDetails(options.getSerialNumber());
    }

    public b_2 fetchPrivorioSerial(DefaultOptions options, String privorioName) {
        return RequestFactory.privorioService().create(options, storage).fetchPrivorioSerial(privorioName);
    }

    public b_2 uploadCertificate(DefaultOptions options, byte[] certAndKey) {
        return RequestFactory.certificateService().create(options, storage).uploadCertificate(options.getSerialNumber(), certAndKey);
    }

    public b_2 uploadKey(DefaultOptions options, String keyName, byte[] keyData) {
        return RequestFactory.certificateService().create(options, storage).uploadKey(options.getSerialNumber(), keyName, keyData);
    }

    public b_2 uploadCertificateFile(DefaultOptions options, String fileName, byte[] certData) {
        return RequestFactory.certificateService().create(options, storage).uploadCertificateFile(options.getSerialNumber(), fileName, certData);
    }

    public n_2 fetchSessions(DefaultOptions options, SessionsOptions sessionOptions) {
        return RequestFactory.privorioService().create(options, storage).fetchSessions(options.getSerialNumber(), sessionOptions);
    }

    public n_2 fetchFilteredLogs(DefaultOptions options, FilterOptions filterOptions) {
        // getChannel() must not be null here, because equals is called on it. UDP reads the logs
        // through the privorio service; every other channel reads them through the RFID service.
        if (options.getChannel().equals(CommunicationChannel.UDP))
            return RequestFactory.privorioService().create(options, storage).fetchFilteredLogs(options.getSerialNumber(), filterOptions);
        else
            return RequestFactory.rfidService().create(options, storage).fetchFilteredLogs(options.getSerialNumber(), filterOptions);
    }

    public n_2 fetchUpdateStatus(DefaultOptions options) {
        return RequestFactory.updateService().create(options, storage).fetchUpdateStatus(options.getSerialNumber());
    }

    public b_2 fetchLanguage(DefaultOptions options) {
        return RequestFactory.updateService().create(options, storage).fetchLanguage(options.getSerialNumber());
    }

    public n_2 updateLanguage(DefaultOptions options, UpdateLanguageOptions languageOptions) {
        return RequestFactory.updateService().create(options, storage).updateLanguage(options.getSerialNumber(), languageOptions);
    }

    public n_2 fetchRfidStatus(DefaultOptions options) {
        return RequestFactory.rfidService().create(options, storage).fetchRfidStatus(options.getSerialNumber());

    }

    public b_2 fetchRfidToken(DefaultOptions options) {
        return RequestFactory.systemService().create(options, storage).fetchRfidToken(options.getSerialNumber());
    }

    public n_2 updateRfidToken(DefaultOptions options, RfidTokenResponse newToken) {
        return RequestFactory.rfidService().create(options, storage).updateRfidToken(options.getSerialNumber(), newToken);
    }

    public n_2 addRfidToken(DefaultOptions options, RfidTokenResponse token) {
        return RequestFactory.rfidService().create(options, storage).addRfidToken(options.getSerialNumber(), token);
    }

    public b_2 importRfidTokens(DefaultOptions options, byte[] data) {
        return RequestFactory.rfidService().create(options, storage).importRfidTokens(options.getSerialNumber(), data);
    }

    public b_2 testMeterConnection(DefaultOptions options, ExternalMeterConnectionTestBody testBody) {
        return RequestFactory.configurationService().create(options, storage).testMeterConnection(options.getSerialNumber(), testBody);
    }

    public n_2 fetchEnrollment(DefaultOptions options) {
        return RequestFactory.enrollmentService().create(options, storage).fetchEnrollment(options.getSerialNumber());
    }

    public b_2 startEnrollment(DefaultOptions options, EnrollmentConfigurationOptions enrollmentOptions) {
        return RequestFactory.enrollmentService().create(options, storage).startEnrollment(enrollmentOptions);
    }

    public b_2 stopEnrollment(DefaultOptions options, EnrollmentConfigurationOptions enrollmentOptions) {
        return RequestFactory.enrollmentService().create(options, storage).stopEnrollment(enrollmentOptions);
    }

    public b_2 deleteRfidToken(DefaultOptions options, String tokenId) {
        return RequestFactory.rfidService().create(options, storage).deleteRfidToken(options.getSerialNumber(), tokenId);
    }

    public n_2 fetchChargingLimits(DefaultOptions options) {
        return RequestFactory.chargingService().create(options, storage).fetchChargingLimits(options.getSerialNumber());
    }

    public b_2 setCurrentLimit(DefaultOptions options, Integer currentLimit) {
        return RequestFactory.configurationService().create(options, storage).setCurrentLimit(options.getSerialNumber(), currentLimit);
    }

    public n_2 fetchMvaRecord(DefaultOptions options, MvaRecordType recordType) {
        return RequestFactory.mvaService().create(options, storage).fetchMvaRecord(options.getSerialNumber(), recordType.getMvaRecordPath());
    }

    public b_2 fetchRfidList(DefaultOptions options) {
        return RequestFactory.deviceService().create(options, storage).fetchRfidList();
    }

    public n_2 fetchMvaStatus(DefaultOptions options) {
        return RequestFactory.mvaService().create(options, storage).fetchMvaStatus(options.getSerialNumber());
    }

    public b_2 fetchSessionInfo(DefaultOptions options) {
        return RequestFactory.enrollmentService().create(options, storage).fetchSessionInfo(options.getSerialNumber());
    }

    public n_2 checkUpdate(DefaultOptions options) {
        return RequestFactory.updateService().create(options, storage).checkUpdate(options.getSerialNumber());
    }

    public n_2 fetchPrivorioConfig(DefaultOptions options) {
        return RequestFactory.privorioService().create(options, storage).fetchPrivorioConfig();
    }

    public b_2 requestMvaRecord(DefaultOptions options, MvaRecordType recordType) {
        return RequestFactory.mvaService().create(options, storage).requestMvaRecord(options.getSerialNumber(), recordType.getMvaRecordPath());
    }

    public n_2 fetchMvaRecordDetail(DefaultOptions options, MvaRecordType recordType) {
        return RequestFactory.mvaService().create(options, storage).fetchMvaRecordDetail(options.getSerialNumber(), recordType.getMvaRecordPath());
    }

    public n_2 fetchCharges(DefaultOptions options) {
        return RequestFactory.chargingService().create(options, storage).fetchCharges(options.getSerialNumber());
    }

    public n_2 fetchUpdateInfo(DefaultOptions options) {
        return RequestFactory.updateService().create(options, storage).fetchUpdateInfo(options.getSerialNumber());
    }

    public b_2 applyUpdate(DefaultOptions options, UpdateResponse updateResponse) {
        return RequestFactory.updateService().create(options, storage).applyUpdate(options.getSerialNumber(), updateResponse);
    }

    public b_2 executeUpdate(DefaultOptions options) {
        return RequestFactory.updateService().create(options, storage).executeUpdate(options.getSerialNumber());
    }

    public b_2 updatePrivorioList(DefaultOptions options, PrivorioListOptions privorioList) {
        PrivorioService privorioService = RequestFactory.privorioService().create(options, storage);
        PrivorioApi privorioApi = RequestFactory.configurationService().create(options, storage);
        ConfigurationsBody configsBody = new ConfigurationsBody();
        // Only wallboxes with a failsafe current produce a config entry, e.g. number 3 with 16
        // gives failsafe_current_serial_3 = "16".
        for (PrivorioOptions privorio : privorioList.getWallboxes()) {
            if (null != privorio.getFailsafeCurrent()) {
                String key = "failsafe_current_serial_" + privorio.getNumber();
                String value = privorio.getFailsafeCurrent().toString();
                KeyValueBody keyValue = new KeyValueBody(key, value);
                configsBody.addConfig(keyValue);
            }
        }

        b_2 listCompletable = privorioService.updatePrivorioList(options.getSerialNumber(), privorioList);
        // With no failsafe entries the list request is returned alone. Otherwise the LMGMT
        // configuration update carrying those entries is passed to it through c.
        return (configsBody.getConfigs().size() > 0) ? listCompletable.c(privorioApi.updateConfiguration(
                        options.getSerialNumber(), ConfigurationType.LMGMT.getConfigPath(), configsBody)) :
                listCompletable;
    }

    /**
     * Requests the privorio list and the LMGMT configuration for the same serial number and hands
     * both to applyFailsafeCurrents. Each privorio then gets its failsafe current from that
     * configuration.
     */
    public z_2 fetchMergedPrivorioList(DefaultOptions options, FilterOptions filterOptions) {
        PrivorioService privorioService = RequestFactory.privorioService().create(options, storage);
        PrivorioApi privorioApi = RequestFactory.configurationService().create(options, storage);
        z_2 failsafesSingle = privorioApi.queryConfiguration(
                        options.getSerialNumber(), ConfigurationType.LMGMT.getConfigPath(), null)
                .A();
        // The casts assume the list source yields a PrivorioListResponse and the configuration
        // source a ConfigurationsBody.
        return z_2.G(privorioService.fetchPrivorioList(options.getSerialNumber(), filterOptions), failsafesSingle, (privorioList, configs) -> applyFailsafeCurrents((PrivorioListResponse) privorioList, (ConfigurationsBody) configs));
    }
}
