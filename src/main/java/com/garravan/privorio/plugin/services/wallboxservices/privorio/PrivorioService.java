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
	Maybe getPrivorio(String privorioId);
	Maybe updatePrivorio(String privorioId, PrivorioOptions options);
	Maybe getPowerConfiguration(String privorioId);
	Completable updatePrivorioInfoP40(PrivorioInfoP40 privorio);

	Completable updateWallboxes(String privorioId, PrivorioListOptions options);
	Completable startCharging(String privorioId);
	Maybe getSessions(String privorioId, SessionsOptions sessionsOptions);
	Completable unlockPrivorio(String privorioId);
	Single getPrivorioList(String privorioId, FilterOptions filter);

	Maybe getRfidTokens(String privorioId, FilterOptions filter);
	//endregion

	//region External
	Completable stopCharging(String privorioId);
	Completable setAvailability(String privorioId, boolean isAvailable);
	//endregion

	//region Statistics
	Maybe getPrivorioInfoP40();
	//endregion
}
