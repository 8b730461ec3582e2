package com.garravan.privorio.plugin.services.wallboxservices.privorio;

import com.garravan.privorio.plugin.model.options.FilterOptions;
import com.garravan.privorio.plugin.model.options.SessionsOptions;
import com.garravan.privorio.plugin.model.options.PrivorioListOptions;
import com.garravan.privorio.plugin.model.options.PrivorioOptions;
import com.garravan.privorio.plugin.model.privorio.PrivorioInfoP40;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * Contract for talking to a privorio over one channel. PrivorioServiceFactory selects the REST, UDP,
 * BLE or simulated implementation from the configured channel.
 */
public interface PrivorioService {
	//region Device
	Maybe getPrivorio(String baseUrl);
	Maybe updatePrivorio(String baseUrl, PrivorioOptions options);
	Maybe getPrivorioInfo(String baseUrl);
	Completable registerPrivorio(PrivorioInfoP40 privorio);

	Completable updateWallboxes(String baseUrl, PrivorioListOptions options);
	Completable startCharging(String baseUrl);
	Maybe getSessions(String baseUrl, SessionsOptions sessionsOptions);
	Completable unlockPrivorio(String baseUrl);
	Single getPrivorioList(String baseUrl, FilterOptions filter);

	Maybe listWallboxes(String baseUrl, FilterOptions filter);
	//endregion

	//region External
	Completable stopCharging(String baseUrl);
	Completable setAvailability(String baseUrl, boolean isAvailable);
	//endregion

	//region Statistics
	Maybe getStatusHistory();
	//endregion
}
