package com.garravan.privorio.plugin.services.wallboxservices.system;

import com.garravan.privorio.plugin.model.apibodies.ConfigurationsBody;
import com.garravan.privorio.plugin.model.apibodies.KeyValueBody;
import com.garravan.privorio.plugin.model.apibodies.StatusResponseBody;
import com.garravan.privorio.plugin.model.apibodies.TimeSyncBody;
import com.garravan.privorio.plugin.model.options.InstallerSettingType;
import com.garravan.privorio.plugin.model.responses.InstallerSettingResponse;
import com.garravan.privorio.plugin.model.responses.LockedSettingsResponse;
import com.garravan.privorio.plugin.model.privorio.InstallerModeStateResult;

import udp.BaseService;

import jb.b_2;
import jb.f_2;
import jb.n_2;
import jb.s_2;

import qe.y_2;

import te.o_2;

/**
 * REST implementation of SystemService. Reads return parsed config lists, while reboot, factory
 * reset and time sync results all go through handleStatusResponse.
 */
public class SystemRestClient extends BaseService implements SystemService {

	private final SystemApi api;

	public SystemRestClient(y_2 retrofit) {
		api = retrofit.b(SystemApi.class);
	}

	/**
	 * Keys other than inst_enable and inst_remaining_seconds are ignored. A key that is absent
	 * leaves its field at the InstallerModeStateResult default.
	 */
	private static InstallerModeStateResult parseInstallerMode(ConfigurationsBody p) {
		InstallerModeStateResult result = new InstallerModeStateResult();
		for(KeyValueBody v : p.getConfigs()) {
			switch(v.getKey()) {
				// parseBoolean gives true only for "true" in any letter case. Any other value,
				// including null, gives false.
				case "inst_enable": result.setInstallerModeActive(Boolean.parseBoolean(v.getValue())); break;
				// A value that is not a plain integer throws NumberFormatException, and the whole
				// parse fails.
				case "inst_remaining_seconds": result.setInstallerModeRemainingSeconds(Integer.parseInt(v.getValue())); break;
				default: break;
			}
		}
		return result;
	}

	private static InstallerSettingResponse parseInstallerSettings(ConfigurationsBody p) {
		// Only the first config entry is read, and its value is split on commas. For example,
		// "a,b" gives ["a","b"].
		return new InstallerSettingResponse(p.getConfigs().get(0).getValue().split(","));
	}

	private static LockedSettingsResponse parseLockedSettings(ConfigurationsBody p) {
		// Splitting an empty string yields one empty element rather than an empty array, so both
		// the empty list and the empty value are mapped to no locked settings.
		if(p.getConfigs().isEmpty() || p.getConfigs().get(0).getValue().isEmpty()) return new LockedSettingsResponse(new String[0]);
		return new LockedSettingsResponse(p.getConfigs().get(0).getValue().split(","));
	}

	interface SystemApi {
		@te.f_2("systems/installer")
		n_2<ConfigurationsBody> getInstaller();
		@te.f_2("systems/installer/settings/inst_settings_locked")
		n_2<ConfigurationsBody> getLockedSettingsStatus();
		@te.f_2("systems/installer/settings/{settingType}")
		n_2<ConfigurationsBody> getSettings(@te.s_2(encoded = true, value = "settingType") String keys);

		@o_2("systems/reboot")
		s_2<StatusResponseBody> reboot();
		@o_2("systems/factoryreset/configuration")
		s_2<StatusResponseBody> factoryReset();
		@o_2("configs/timesynch")
		s_2<StatusResponseBody> syncTime(@te.a_2 TimeSyncBody times);
	}

	//region Installer

	@Override
	public n_2 getInstallerModeState(String baseUrl) {
		return api.getInstaller().s(jc.a_2.c()).l(lb.a_2.a()).k(SystemRestClient::parseInstallerMode);
	}

	@Override
	public b_2 setCommissioningEnabled(Boolean commissioningEnabled) {
		throw new RuntimeException("Unimplemented");
	}

	@Override
	public n_2 getLockedSettings(String baseUrl) {
		return api.getLockedSettingsStatus().s(jc.a_2.c()).l(lb.a_2.a()).k(SystemRestClient::parseLockedSettings);
	}

	//endregion

	//region Settings

	@Override
	public n_2 getInstallerSetting(InstallerSettingType type, String baseUrl) {
		return api.getSettings(type.getName()).s(jc.a_2.c()).l(lb.a_2.a()).k(SystemRestClient::parseInstallerSettings);
	}

	@Override
	public b_2 lockSettings(String[] keys) {
		throw new RuntimeException("Unimplemented");
	}

	//endregion

	//region System

	@Override
	public b_2 deactivateInstallerMode() {
		throw new RuntimeException("Unimplemented");
	}

	@Override
	public b_2 reboot(String baseUrl) {
		return api.reboot().z0(jc.a_2.c()).f0(lb.a_2.a()).N(body -> toRebootResult(this, body));
	}

	@Override
	public b_2 factoryReset(String baseUrl) {
		return api.factoryReset().z0(jc.a_2.c()).f0(lb.a_2.a()).N(body -> toResetResult(this, body));
	}

	@Override
	public b_2 synchronizeTime(String baseUrl, long timeStamp) {
		return api.syncTime(new TimeSyncBody(timeStamp)).z0(jc.a_2.c()).f0(lb.a_2.a()).N(body -> toTimeSyncResult(this, body));
	}

	//endregion

	//region Helpers


	private static f_2 toRebootResult(SystemRestClient c, StatusResponseBody b) {
		return c.handleStatusResponse(b);
	}

	private static f_2 toResetResult(SystemRestClient c, StatusResponseBody b) {
		return c.handleStatusResponse(b);
	}

	private static f_2 toTimeSyncResult(SystemRestClient c, StatusResponseBody b) {
		return c.handleStatusResponse(b);
	}

	//endregion
}
