package com.garravan.privorio.plugin.services.wallboxservices.diagnostics;

import udp.BaseRestService;

import jb.n_2;
import jb.s_2;

import qe.x_2;
import qe.y_2;

import sd.e0_2;

import te.f_2;
import te.k_2;

/**
 * REST implementation of DiagnosticsService. Both exports go to fixed paths and ignore privorioId.
 */
public class RestDiagnosticsService extends BaseRestService implements DiagnosticsService {
    private final DiagnosticsApi api;

    interface DiagnosticsApi {
        @f_2("securitylogs/export")
        s_2<x_2<e0_2>> exportSecurityLogs();

        /**
         * Only the diagnostics export asks for compressed encodings. The security log export sends
         * no Accept-Encoding header of its own.
         */
        @f_2("configs/diagnostics/export")
        @k_2("Accept-Encoding: gzip, deflate, br")
        s_2<x_2<e0_2>> exportDiagnostics();
    }

    public RestDiagnosticsService(y_2 container) {
        api = container.b(DiagnosticsApi.class);
    }

    @Override
    public n_2 exportSecurityLogs(String privorioId) {
        return api.exportSecurityLogs()
                .z0(jc.a_2.c())
                .f0(lb.a_2.a())
                .r0()
                .g(resp -> mapResponse(resp));
    }

    @Override
    public n_2 exportDiagnostics(String privorioId) {
        return api.exportDiagnostics()
                .z0(jc.a_2.c())
                .f0(lb.a_2.a())
                .r0()
                .g(resp -> mapResponse(resp));
    }
}
