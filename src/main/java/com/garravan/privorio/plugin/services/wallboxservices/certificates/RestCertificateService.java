package com.garravan.privorio.plugin.services.wallboxservices.certificates;

import com.garravan.privorio.plugin.model.apibodies.CertificateBody;
import com.garravan.privorio.plugin.model.apibodies.CertificateListBody;
import com.garravan.privorio.plugin.model.apibodies.StatusResponseBody;
import com.garravan.privorio.plugin.model.responses.CertificateListResponse;

import udp.BaseRestService;

import jb.b_2;
import jb.n_2;
import jb.s_2;

import qe.y_2;

import sd.c0_2;
import sd.x_2;

import te.f_2;
import te.l_2;
import te.o_2;
import te.q_2;
import te.t_2;

/**
 * REST implementation of CertificateService. No call uses privorioId; the target comes from the
 * container passed to the constructor.
 */
public class RestCertificateService extends BaseRestService implements CertificateService {

    private static CertificateApi api;

    interface CertificateApi {
        @o_2("certificates/install/ocppserver")
        @l_2
        s_2<CertificateBody> installOcppServerCertificate(@t_2("password") String password,
                                                             @q_2 sd.y_2.c_2 file);

        @o_2("configs/webui/certificate/import")
        @l_2
        s_2<StatusResponseBody> importWebuiCertificate(@t_2("password") String password,
                                                          @q_2 sd.y_2.c_2 file);

        @o_2("certificates/install/centralsystem")
        @l_2
        s_2<CertificateBody> installCentralSystemCertificate(@q_2 sd.y_2.c_2 file);

        @f_2("configs/webui/certificate/info")
        s_2<String> getCertificateInfo();

        @f_2("certificates/")
        s_2<CertificateListBody> listCertificates();
    }

    public RestCertificateService(y_2 container) {
        api = container.b(CertificateApi.class);
    }

    @Override
    public b_2 installOcppServerCertificate(String privorioId, String password, byte[] certificate) {
        // The certificate bytes are sent unchanged as form part "files[]" with file name
        // "cert.pfx". The password goes as a separate parameter next to it.
        sd.y_2.c_2 filePart = sd.y_2.c_2.b("files[]", "cert.pfx", c0_2.f(certificate,x_2.g("text/plain")));
        return api.installOcppServerCertificate(password, filePart)
                .z0(jc.a_2.c())
                .f0(lb.a_2.a())
                .N(RestCertificateService::discardCertificateBody);
    }

    @Override
    public b_2 importWebuiCertificate(String privorioId, String password, byte[] certificate) {
        // Uses the same part name and file name as the OCPP server upload, so the two requests
        // differ only in path and reply type.
        sd.y_2.c_2 filePart = sd.y_2.c_2.b("files[]", "cert.pfx", c0_2.f(certificate,x_2.g("text/plain")));
        return api.importWebuiCertificate(password, filePart)
                .z0(jc.a_2.c())
                .f0(lb.a_2.a())
                .N(RestCertificateService.this::mapImportStatus);
    }

    @Override
    public b_2 installCentralSystemCertificate(String privorioId, byte[] certificate) {
        // Central-system certificates go as "cert.pem" and take no password, unlike the two .pfx
        // uploads.
        sd.y_2.c_2 filePart = sd.y_2.c_2.b("files[]", "cert.pem", c0_2.f(certificate,x_2.g("text/plain")));
        return api.installCentralSystemCertificate(filePart)
                .z0(jc.a_2.c())
                .f0(lb.a_2.a())
                .N(RestCertificateService::discardPemInstall);
    }

    @Override
    public b_2 getCertificateInfo(String privorioId) {
        return api.getCertificateInfo()
                .z0(jc.a_2.c())
                .f0(lb.a_2.a())
                .N(RestCertificateService::discardInfo);
    }

    @Override
    public n_2 listCertificates(String privorioId) {
        return api.listCertificates()
                .z0(jc.a_2.c())
                .f0(lb.a_2.a())
                .r0()
                .k(r -> new CertificateListResponse(r));
    }

    /**
     * The install reply body is dropped; nothing from it reaches the caller.
     */
    private static jb.f_2 discardCertificateBody(CertificateBody ignored) {
        return b_2.g();
    }

    /**
     * Unlike the install calls, the web UI import passes its status body to mapStatusResponse
     * instead of dropping it.
     */
    private jb.f_2 mapImportStatus(StatusResponseBody response) {
        return mapStatusResponse(response);
    }

    private static jb.f_2 discardPemInstall(CertificateBody ignored) {
        return b_2.g();
    }

    /**
     * The info text returned by the privorio is not passed on to the caller.
     */
    private static jb.f_2 discardInfo(String ignored) {
        return b_2.g();
    }
}
