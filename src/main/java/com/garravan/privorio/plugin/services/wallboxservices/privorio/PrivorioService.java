package com.garravan.privorio.plugin.services.wallboxservices.privorio;

import com.garravan.privorio.plugin.model.options.FilterOptions;
import com.garravan.privorio.plugin.model.options.SessionsOptions;
import com.garravan.privorio.plugin.model.options.PrivorioListOptions;
import com.garravan.privorio.plugin.model.options.PrivorioOptions;
import com.garravan.privorio.plugin.model.privorio.PrivorioInfoP40;

import jb.b_2;
import jb.n_2;
import jb.z_2;

/**
 * Contract for talking to a privorio over one channel. PrivorioServiceFactory selects the REST, UDP,
 * BLE or simulated implementation from the configured channel.
 */
public interface PrivorioService {
	//region Device
	n_2 getPrivorio(String baseUrl);
	n_2 updatePrivorio(String baseUrl, PrivorioOptions options);
	n_2 getPrivorioInfo(String baseUrl);
	b_2 registerPrivorio(PrivorioInfoP40 privorio);

	b_2 updateWallboxes(String baseUrl, PrivorioListOptions options);
	b_2 startCharging(String baseUrl);
	n_2 getSessions(String baseUrl, SessionsOptions sessionsOptions);
	b_2 unlockPrivorio(String baseUrl);
	z_2 getPrivorioList(String baseUrl, FilterOptions filter);

	n_2 listWallboxes(String baseUrl, FilterOptions filter);
	//endregion

	//region External
	b_2 stopCharging(String baseUrl);
	b_2 setAvailability(String baseUrl, boolean isAvailable);
	//endregion

	//region Statistics
	n_2 getStatusHistory();
	//endregion
}
