/*
 * Implements SystemService over HTTP through the Retrofit-generated SystemApi, running each
 * request on the io scheduler and delivering results on the Android main thread. Reads come back
 * as Maybe<ConfigurationsBody>, and one of the static parse helpers maps each into installer mode,
 * locked settings or setting values. Reboot, factory reset and time sync return a status body that
 * the inherited handleStatusResponse turns into completion or an error.
 */
package com.garravan.privorio.plugin.services.wallboxservices.system;

import com.garravan.privorio.plugin.model.apibodies.ConfigurationsBody;
import com.garravan.privorio.plugin.model.apibodies.KeyValueBody;
import com.garravan.privorio.plugin.model.apibodies.StatusResponseBody;
import com.garravan.privorio.plugin.model.apibodies.TimeSyncBody;
import com.garravan.privorio.plugin.model.options.InstallerSettingType;
import com.garravan.privorio.plugin.model.responses.InstallerSettingResponse;
import com.garravan.privorio.plugin.model.responses.LockedSettingsResponse;
import com.garravan.privorio.plugin.model.privorio.InstallerModeStateResult;

import udp.BaseRestService;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class SystemRestClient extends BaseRestService implements SystemService {

	private final SystemApi api;

	public SystemRestClient(Retrofit retrofit) {
		api = retrofit.create(SystemApi.class);
	}

	/**
	 * Walks every config entry and keeps only inst_enable and inst_remaining_seconds. Other keys
	 * are ignored, a repeated key overwrites the earlier value, and a missing key leaves the
	 * result's default. Boolean.parseBoolean gives true only for "true" in any letter case.
	 * Integer.parseInt throws NumberFormatException on text like "12s", which the map in
	 * getInstallerModeState turns into an error.
	 */
	private static InstallerModeStateResult parseInstallerMode(ConfigurationsBody body) {
		InstallerModeStateResult result = new InstallerModeStateResult();
		for(KeyValueBody config : body.getConfigs()) {
			switch(config.getKey()) {
				case "inst_enable": result.setInstallerModeActive(Boolean.parseBoolean(config.getValue())); break;
				case "inst_remaining_seconds": result.setInstallerModeRemainingSeconds(Integer.parseInt(config.getValue())); break;
				default: break;
			}
		}
		return result;
	}

	private static InstallerSettingResponse parseInstallerSettings(ConfigurationsBody body) {
		// Only the first config entry is read, and its value is split on commas. For example,
		// "a,b" gives ["a","b"]. An empty list or a missing value gives no values.
		if(body.getConfigs().isEmpty() || body.getConfigs().get(0).getValue() == null) return new InstallerSettingResponse(new String[0]);
		return new InstallerSettingResponse(body.getConfigs().get(0).getValue().split(","));
	}

	private static LockedSettingsResponse parseLockedSettings(ConfigurationsBody body) {
		// An empty first value is caught before splitting because "".split(",") would give one
		// empty string rather than no values; "x,y" gives ["x","y"].
		if(body.getConfigs().isEmpty() || body.getConfigs().get(0).getValue().isEmpty()) return new LockedSettingsResponse(new String[0]);
		return new LockedSettingsResponse(body.getConfigs().get(0).getValue().split(","));
	}

	interface SystemApi {
		@GET("systems/installer")
		Maybe<ConfigurationsBody> getInstaller();
		@GET("systems/installer/settings/inst_settings_locked")
		Maybe<ConfigurationsBody> getLockedSettingsStatus();
		/**
		 * With encoded = true, the setting name goes into the path without further URL encoding,
		 * so a name containing a slash adds path segments.
		 */
		@GET("systems/installer/settings/{settingType}")
		Maybe<ConfigurationsBody> getSettings(@Path(encoded = true, value = "settingType") String settingType);

		@POST("systems/reboot")
		Observable<StatusResponseBody> reboot();
		@POST("systems/factoryreset/configuration")
		Observable<StatusResponseBody> factoryReset();
		@POST("configs/timesynch")
		Observable<StatusResponseBody> syncTime(@Body TimeSyncBody times);
	}

	//region Installer

	@Override
	public Maybe getInstallerModeState(String privorioId) {
		// map comes after observeOn, so parseInstallerMode also runs on the main thread.
		return api.getInstaller().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(SystemRestClient::parseInstallerMode);
	}

	@Override
	public Completable setCommissioningEnabled(Boolean commissioningEnabled) {
		throw new RuntimeException("Unimplemented");
	}

	@Override
	public Maybe getLockedSettings(String privorioId) {
		return api.getLockedSettingsStatus().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(SystemRestClient::parseLockedSettings);
	}

	//endregion

	//region Settings

	@Override
	public Maybe getInstallerSetting(InstallerSettingType type, String privorioId) {
		// type.getName() becomes the last path segment under systems/installer/settings/, and only
		// the first config of the reply is parsed.
		return api.getSettings(type.getName()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(SystemRestClient::parseInstallerSettings);
	}

	@Override
	public Completable lockSettings(String[] keys) {
		throw new RuntimeException("Unimplemented");
	}

	//endregion

	//region System

	@Override
	public Completable deactivateInstallerMode() {
		throw new RuntimeException("Unimplemented");
	}

	@Override
	public Completable reboot(String privorioId) {
		// The reboot status body goes through toRebootResult to the inherited
		// handleStatusResponse, which decides completion.
		return api.reboot().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(body -> toRebootResult(this, body));
	}

	@Override
	public Completable factoryReset(String privorioId) {
		return api.factoryReset().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(body -> toResetResult(this, body));
	}

	@Override
	public Completable synchronizeTime(String privorioId, long timeStamp) {
		// timeStamp is wrapped in a TimeSyncBody and posted to configs/timesynch; the status reply
		// is handled the same way as reboot and factory reset.
		return api.syncTime(new TimeSyncBody(timeStamp)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(body -> toTimeSyncResult(this, body));
	}

	//endregion

	//region Helpers


	private static CompletableSource toRebootResult(SystemRestClient client, StatusResponseBody body) {
		// toRebootResult, toResetResult and toTimeSyncResult only forward to handleStatusResponse
		// and differ in which call uses them.
		return client.handleStatusResponse(body);
	}

	private static CompletableSource toResetResult(SystemRestClient client, StatusResponseBody body) {
		return client.handleStatusResponse(body);
	}

	private static CompletableSource toTimeSyncResult(SystemRestClient client, StatusResponseBody body) {
		return client.handleStatusResponse(body);
	}

	//endregion
}
