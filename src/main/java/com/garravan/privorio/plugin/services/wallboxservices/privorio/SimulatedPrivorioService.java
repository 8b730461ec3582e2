/*
 * Answers every PrivorioService call at once from values built in memory, with no I/O and no
 * scheduler switching, so results arrive on the subscribing thread. Reads return fixed objects
 * through Maybe.just or Single.just. Writes return Completable.complete. A few calls return an
 * empty Maybe or the notImplemented helper.
 */
package com.garravan.privorio.plugin.services.wallboxservices.privorio;

import com.garravan.privorio.plugin.model.apibodies.LineBody;
import com.garravan.privorio.plugin.model.options.FilterOptions;
import com.garravan.privorio.plugin.model.options.SessionsOptions;
import com.garravan.privorio.plugin.model.options.PrivorioListOptions;
import com.garravan.privorio.plugin.model.options.PrivorioOptions;
import com.garravan.privorio.plugin.model.responses.SessionListResponse;
import com.garravan.privorio.plugin.model.responses.SessionResponse;
import com.garravan.privorio.plugin.model.responses.PrivorioListResponse;
import com.garravan.privorio.plugin.model.responses.PrivorioResponse;
import com.garravan.privorio.plugin.model.sessions.SessionStatus;
import com.garravan.privorio.plugin.model.privorio.RESTPrivorioState;
import com.garravan.privorio.plugin.model.privorio.PrivorioInfoP40;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import util.RxExtensionsKt;

/**
 * Canned data used for the TEST channel. No state is kept between calls, so updatePrivorio never
 * affects what getPrivorio later returns.
 */
public class SimulatedPrivorioService implements PrivorioService {

    /**
     * The PrivorioResponse is built when getPrivorio is called, not when the Maybe is subscribed,
     * and the same instance is emitted to every subscriber.
     */
    @Override
    public Maybe getPrivorio(String privorioId) {
        // privorioId is echoed into the response's third constructor argument; every other value is
        // fixed.
        return Maybe.just(new PrivorioResponse("Privorio Name", "KC-P30-ES2400H2-L0R-VK", privorioId, RESTPrivorioState.IDLE.toString(),
                0, 0, new LineBody[]{}, 0, 0, 1, null, 0, "Phase 0", 0L, false));
    }

    @Override
    public Maybe updatePrivorio(String privorioId, PrivorioOptions options) {
        // Alias and state are taken from options, and every other field matches getPrivorio.
        return Maybe.just(new PrivorioResponse(options.getAlias(), "KC-P30-ES2400H2-L0R-VK", privorioId, options.getState(),
                0, 0, new LineBody[]{}, 0, 0, 1, null, 0, "Phase 0", 0L, false));
    }

    @Override
    public Maybe getPowerConfiguration(String privorioId) {
        // An empty Maybe completes with no value, whereas the REST client emits a config body
        // here, so subscribers see onComplete without onSuccess.
        return Maybe.empty();
    }

    @Override
    public Completable updatePrivorioInfoP40(PrivorioInfoP40 privorio) {
        return Completable.complete();
    }

    @Override
    public Completable updateWallboxes(String privorioId, PrivorioListOptions options) {
        // Completes without reading options, so the failsafe currents are left untouched, unlike
        // the REST client, which clears them.
        return Completable.complete();
    }

    @Override
    public Completable startCharging(String privorioId) {
        return Completable.complete();
    }

    @Override
    public Completable stopCharging(String privorioId) {
        return Completable.complete();
    }

    @Override
    public Maybe getSessions(String privorioId, SessionsOptions sessionsOptions) {
        // Builds a one-entry session list on every call. The Date is taken when getSessions is
        // called, so each call carries a fresh timestamp, and sessionsOptions do not filter or
        // page the result.
        SessionListResponse response = new SessionListResponse();
        List<SessionResponse> sessions = new ArrayList<>();
        sessions.add(new SessionResponse(10_000_000L, new Date(), null, 1_300_000, null, null, SessionStatus.PWM_CHARGING));
        response.setSessions(sessions);
        return Maybe.just(response);
    }

    @Override
    public Completable setAvailability(String privorioId, boolean isAvailable) {
        return Completable.complete();
    }

    @Override
    public Completable unlockPrivorio(String privorioId) {
        return Completable.complete();
    }

    @Override
    public Single getPrivorioList(String privorioId, FilterOptions filter) {
        // Identical to getPrivorio except for the fifth constructor argument, which is 1 here
        // instead of 0.
        PrivorioResponse[] privorioList = new PrivorioResponse[]{
                new PrivorioResponse("Privorio Name", "KC-P30-ES2400H2-L0R-VK", privorioId, RESTPrivorioState.IDLE.toString(),
                1, 0, new LineBody[]{}, 0, 0, 1, null, 0, "Phase 0", 0L, false)};
        // The array always holds exactly one wallbox, whatever filter is passed.
        return Single.just(new PrivorioListResponse(privorioList));
    }

    @Override
    public Maybe getPrivorioInfoP40() {
        // Delegates to the shared notImplemented helper, as getRfidTokens does below.
        return RxExtensionsKt.notImplemented();
    }

    @Override
    public Maybe getRfidTokens(String privorioId, FilterOptions filter) {
        return RxExtensionsKt.notImplemented();
    }
}
