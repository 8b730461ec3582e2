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

import jb.b_2;
import jb.n_2;
import jb.z_2;

import util.RxExtensionsKt;

/**
 * Canned data used for the TEST channel. No state is kept between calls, so updatePrivorio never
 * affects what getPrivorio later returns.
 */
public class SimulatedPrivorioService implements PrivorioService {

    @Override
    public n_2 getPrivorio(String baseUrl) {
        // baseUrl is echoed into the response's third constructor argument; every other value is
        // fixed.
        return n_2.j(new PrivorioResponse("Privorio Name", "KC-P30-ES2400H2-L0R-VK", baseUrl, RESTPrivorioState.IDLE.toString(),
                0, 0, new LineBody[]{}, 0, 0, 1, null, 0, "Phase 0", 0L, false));
    }

    @Override
    public n_2 updatePrivorio(String baseUrl, PrivorioOptions options) {
        // Alias and state are taken from options, and every other field matches getPrivorio.
        return n_2.j(new PrivorioResponse(options.getAlias(), "KC-P30-ES2400H2-L0R-VK", baseUrl, options.getState(),
                0, 0, new LineBody[]{}, 0, 0, 1, null, 0, "Phase 0", 0L, false));
    }

    @Override
    public n_2 getPrivorioInfo(String baseUrl) {
        return n_2.e();
    }

    @Override
    public b_2 registerPrivorio(PrivorioInfoP40 privorio) {
        return b_2.g();
    }

    @Override
    public b_2 updateWallboxes(String baseUrl, PrivorioListOptions options) {
        return b_2.g();
    }

    @Override
    public b_2 startCharging(String baseUrl) {
        return b_2.g();
    }

    @Override
    public b_2 stopCharging(String baseUrl) {
        return b_2.g();
    }

    @Override
    public n_2 getSessions(String baseUrl, SessionsOptions sessionsOptions) {
        SessionListResponse s = new SessionListResponse();
        List<SessionResponse> r = new ArrayList<>();
        // Always exactly one session, whatever the options ask for. Its date is the time of each
        // call, so repeated calls differ.
        r.add(new SessionResponse(10_000_000L, new Date(), null, 1_300_000, null, null, SessionStatus.PWM_CHARGING));
        s.setSessions(r);
        return n_2.j(s);
    }

    @Override
    public b_2 setAvailability(String baseUrl, boolean isAvailable) {
        return b_2.g();
    }

    @Override
    public b_2 unlockPrivorio(String baseUrl) {
        return b_2.g();
    }

    @Override
    public z_2 getPrivorioList(String baseUrl, FilterOptions filter) {
        // Identical to getPrivorio except for the fifth constructor argument, which is 1 here
        // instead of 0.
        PrivorioResponse[] privorioList = new PrivorioResponse[]{
                new PrivorioResponse("Privorio Name", "KC-P30-ES2400H2-L0R-VK", baseUrl, RESTPrivorioState.IDLE.toString(),
                1, 0, new LineBody[]{}, 0, 0, 1, null, 0, "Phase 0", 0L, false)};
        return z_2.t(new PrivorioListResponse(privorioList));
    }

    @Override
    public n_2 getStatusHistory() {
        return RxExtensionsKt.notImplemented();
    }

    @Override
    public n_2 listWallboxes(String baseUrl, FilterOptions filter) {
        return RxExtensionsKt.notImplemented();
    }
}
