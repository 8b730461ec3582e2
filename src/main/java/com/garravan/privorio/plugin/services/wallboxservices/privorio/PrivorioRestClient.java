package com.garravan.privorio.plugin.services.wallboxservices.privorio;

import com.garravan.privorio.plugin.model.apibodies.ConfigurationsBody;
import com.garravan.privorio.plugin.model.apibodies.KeyValueBody;
import com.garravan.privorio.plugin.model.apibodies.SessionListBody;
import com.garravan.privorio.plugin.model.apibodies.StatusResponseBody;
import com.garravan.privorio.plugin.model.apibodies.PrivorioInfoBody;
import com.garravan.privorio.plugin.model.apibodies.PrivorioListBody;
import com.garravan.privorio.plugin.model.filter.Ordering;
import com.garravan.privorio.plugin.model.options.AvailabilityOptions;
import com.garravan.privorio.plugin.model.options.FilterOptions;
import com.garravan.privorio.plugin.model.options.SessionsOptions;
import com.garravan.privorio.plugin.model.options.PrivorioListOptions;
import com.garravan.privorio.plugin.model.options.PrivorioOptions;
import com.garravan.privorio.plugin.model.responses.SessionListResponse;
import com.garravan.privorio.plugin.model.responses.PrivorioListResponse;
import com.garravan.privorio.plugin.model.responses.PrivorioResponse;
import com.garravan.privorio.plugin.model.sessions.SessionsField;
import com.garravan.privorio.plugin.model.sessions.SessionsFilter;
import com.garravan.privorio.plugin.model.privorio.PrivorioInfoP40;

import udp.BaseService;

import jb.b_2;
import jb.f_2;
import jb.n_2;
import jb.s_2;
import jb.z_2;

import util.RxExtensionsKt;

import qe.y_2;

import te.o_2;
import te.p_2;
import te.t_2;

/**
 * REST implementation of PrivorioService. Every call goes through PrivorioApi, which is created from
 * the client passed to the constructor.
 */
public class PrivorioRestClient extends BaseService implements PrivorioService {

	private final PrivorioApi api;

	public PrivorioRestClient(y_2 retrofit) {
		api = retrofit.b(PrivorioApi.class);
	}

	/**
	 * For three wallboxes this writes max_connected_wallboxes "3", plus privorio_serial_number_1
	 * and privorio_serial_number_2 taken from indexes 1 and 2. For an empty array it writes only
	 * max_connected_wallboxes "0".
	 */
	private ConfigurationsBody buildPrivorioConfig(PrivorioOptions[] wallboxes) {
		ConfigurationsBody p = new ConfigurationsBody();
		p.addConfig(new KeyValueBody("max_connected_wallboxes", String.valueOf(wallboxes.length)));
		for(int i = 1; i < wallboxes.length; i++) {
			p.addConfig(new KeyValueBody(String.format("privorio_serial_number_%d", i), wallboxes[i].getSerialNumber()));
		}
		return p;
	}

	/**
	 * Max current must be non-null, because toString is called on it. Only max_current and
	 * phase_used are carried over.
	 */
	private static ConfigurationsBody buildPrivorioSettings(PrivorioResponse response) {
		ConfigurationsBody configurations = new ConfigurationsBody();
		configurations.addConfig(new KeyValueBody("max_current", response.getMaxCurrent().toString()));
		configurations.addConfig(new KeyValueBody("phase_used", response.getPhaseUsed()));
		return configurations;
	}

	interface PrivorioApi {
		@o_2("wallboxes/")
		s_2<StatusResponseBody> setWallboxes(@te.a_2 PrivorioListOptions options);
		@te.f_2("wallboxes/")
		s_2<PrivorioListBody> getWallboxes();
		@p_2("wallboxes/{serialNumber}/")
		s_2<PrivorioInfoBody> updatePrivorio(@te.s_2("serialNumber") String serialNumber, @te.a_2 PrivorioOptions privorio);
		@te.f_2("wallboxes/{serialNumber}")
		s_2<PrivorioInfoBody> getPrivorio(@te.s_2("serialNumber") String serialNumber);
		@o_2("wallboxes/{serialNumber}/start-charging")
		s_2<PrivorioInfoBody> startCharging(@te.s_2("serialNumber") String serialNumber);
		@o_2("wallboxes/{serialNumber}/stop-charging")
		s_2<PrivorioInfoBody> stopCharging(@te.s_2("serialNumber") String serialNumber);
		@o_2("wallboxes/{serialNumber}/change-availability")
		s_2<StatusResponseBody> changeAvailability(@te.s_2("serialNumber") String serialNumber, @te.a_2 AvailabilityOptions policy);
		@o_2("wallboxes/{serialNumber}/unlock")
		s_2<StatusResponseBody> unlock(@te.s_2("serialNumber") String serialNumber);
		@p_2("configs/policy/")
		s_2<StatusResponseBody> updatePolicy(@te.a_2 ConfigurationsBody p);
		@te.f_2("sessions/")
		s_2<SessionListBody> getSessions(@t_2("offset") Integer offset,
													 @t_2("limit") Integer limit,
													 @t_2("orderField") SessionsField orderField,
													 @t_2("orderDir") Ordering orderDir,
													 @t_2("filters") SessionsFilter[] filters);
	}

	//region Device

	@Override
	public n_2 getPrivorio(String baseUrl) {
		return api.getPrivorio(baseUrl).z0(jc.a_2.c()).f0(lb.a_2.a()).r0().k(PrivorioResponse::new);
	}

	@Override
	public n_2 updatePrivorio(String baseUrl, PrivorioOptions options) {
		// Failsafe current is cleared on the caller's own options object, so the caller sees null
		// there after this call.
		options.setFailsafeCurrent(null);
		return api.updatePrivorio(options.getSerialNumber(), options).z0(jc.a_2.c()).f0(lb.a_2.a()).r0().k(PrivorioResponse::new);
	}

	@Override
	public n_2 getPrivorioInfo(String baseUrl) {
		// Builds on getPrivorio and reduces the full privorio response to the two configs made by
		// buildPrivorioSettings.
		return getPrivorio(baseUrl).k(response -> buildPrivorioSettings((PrivorioResponse) response));
	}

	@Override
	public b_2 registerPrivorio(PrivorioInfoP40 privorio) {
		throw new RuntimeException("Unimplemented");
	}

	@Override
	public b_2 updateWallboxes(String baseUrl, PrivorioListOptions options) {
		// Failsafe current is cleared before either request is built. As a result, the options
		// later sent by setWallboxes also carry a null failsafe current, and the caller's objects
		// are changed in place.
		for(PrivorioOptions privorioOptions : options.getWallboxes()) {
			privorioOptions.setFailsafeCurrent(null);
		}
		ConfigurationsBody privorioList = buildPrivorioConfig(options.getWallboxes());
		// The policy body counts every entry in the list but takes serial numbers only from index
		// 1 onward, as buildPrivorioConfig shows.
		return api.updatePolicy(privorioList).z0(jc.a_2.c()).f0(lb.a_2.a()).N(body -> toStartResult(this, body))
				.c(api.setWallboxes(options).z0(jc.a_2.c()).f0(lb.a_2.a()).N(body -> toStopResult(this, body)));
	}

	@Override
	public b_2 startCharging(String baseUrl) {
		return api.startCharging(baseUrl).z0(jc.a_2.c()).f0(lb.a_2.a()).N(PrivorioRestClient::ignoreStartResponse);
	}

	@Override
	public n_2 getSessions(String baseUrl, SessionsOptions options) {
		Integer limit = options.getLimit();
		Integer offset = options.getOffset();
		// Arguments follow the API signature, with offset before limit, not the order in which the
		// locals were read.
		return api.getSessions(offset, limit, options.getOrderField(), options.getOrderDir(), options.getFilters()).z0(jc.a_2.c()).f0(lb.a_2.a()).r0().k(SessionListResponse::new);
	}

	@Override
	public b_2 unlockPrivorio(String baseUrl) {
		return api.unlock(baseUrl).z0(jc.a_2.c()).f0(lb.a_2.a()).N(body -> toUnlockResult(this, body));
	}

	@Override
	public z_2 getPrivorioList(String baseUrl, FilterOptions filter) {
		return api.getWallboxes().z0(jc.a_2.c()).f0(lb.a_2.a()).s0().u(PrivorioListResponse::new);
	}

	//endregion

	//region External

	@Override
	public b_2 stopCharging(String baseUrl) {
		return api.stopCharging(baseUrl).z0(jc.a_2.c()).f0(lb.a_2.a()).N(PrivorioRestClient::ignoreStopResponse);
	}

	@Override
	public b_2 setAvailability(String baseUrl, boolean isAvailable) {
		return api.changeAvailability(baseUrl, new AvailabilityOptions(isAvailable))
				.z0(jc.a_2.c()).f0(lb.a_2.a()).N(body -> toPolicyResult(this, body));
	}

	@Override
	public n_2 listWallboxes(String baseUrl, FilterOptions filter) {
		return RxExtensionsKt.notImplemented();
	}

	//endregion

	//region Statistics

	@Override
	public n_2 getStatusHistory() {
		throw new RuntimeException("Unimplemented");
	}

	//endregion

	//region Helpers

	private static f_2 toPolicyResult(PrivorioRestClient c, StatusResponseBody b) {
		return c.handleStatusResponse(b);
	}

	private static f_2 toUnlockResult(PrivorioRestClient c, StatusResponseBody b) {
		return c.handleStatusResponse(b);
	}

	private static f_2 toStartResult(PrivorioRestClient c, StatusResponseBody b) {
		return c.handleStatusResponse(b);
	}

	private static f_2 toStopResult(PrivorioRestClient c, StatusResponseBody b) {
		return c.handleStatusResponse(b);
	}

	/**
	 * The returned privorio info is never read. The result is the same whatever the body holds.
	 */
	private static f_2 ignoreStartResponse(PrivorioInfoBody b) {
		return b_2.g();
	}

	/**
	 * Same as ignoreStartResponse: the body from stop-charging is not inspected.
	 */
	private static f_2 ignoreStopResponse(PrivorioInfoBody b) {
		return b_2.g();
	}

	//endregion
}
