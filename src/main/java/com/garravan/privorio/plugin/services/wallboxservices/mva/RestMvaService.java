package com.garravan.privorio.plugin.services.wallboxservices.mva;

import com.garravan.privorio.plugin.model.responses.FileResponse;
import com.garravan.privorio.plugin.model.responses.MvaSynchronizationResponse;
import com.garravan.privorio.plugin.model.responses.MvaSynchronizationStatusResponse;
import com.garravan.privorio.plugin.model.responses.MvaWallboxesResponse;

import udp.BaseRestService;

import java.io.IOException;

import jb.b_2;
import jb.n_2;
import jb.r_2;

import qe.x_2;
import qe.y_2;

import sd.e0_2;

import te.f_2;
import te.s_2;

public class RestMvaService extends BaseRestService implements MvaService {

    private static MvaApi api;

    interface MvaApi {
        @f_2("mvas/")
        jb.s_2<MvaWallboxesResponse> listMvas();

        /**
         * The same serial number and type pair addresses synchronization, export and status of one
         * MVA.
         */
        @f_2("mvas/synch/{serialNumber}/{type}")
        jb.s_2<MvaSynchronizationResponse> synchronizeMva(@s_2(value = "serialNumber", encoded = true) String serialNumber,
                                                              @s_2(value = "type", encoded = true) String type);
        @f_2("mvas/export/{serialNumber}/{type}")
        jb.s_2<x_2<e0_2>> exportMva(@s_2(value = "serialNumber", encoded = true) String serialNumber,
                                          @s_2(value = "type", encoded = true) String type);
        @f_2("mvas/synch/status/{serialNumber}/{type}")
        jb.s_2<MvaSynchronizationStatusResponse> getSynchronizationStatus(@s_2(value = "serialNumber", encoded = true) String serialNumber,
                                                                              @s_2(value = "type", encoded = true) String type);


    }

    public RestMvaService(y_2 container) {
        api = container.b(MvaApi.class);
    }

    @Override
    public n_2 listMvas(String privorioId) {
        // The list reply is passed on unmapped.
        return api.listMvas()
                .z0(jc.a_2.c())
                .f0(lb.a_2.a())
                .r0();
    }

    @Override
    public b_2 synchronizeMva(String mvaSerialNumber, String mvaType) {
        // The synchronization reply is dropped; its progress can be read through
        // getSynchronizationStatus.
        return api.synchronizeMva(mvaSerialNumber, mvaType)
                .z0(jc.a_2.c())
                .f0(lb.a_2.a())
                .N(restMvaSynchronizeResp -> emptySynchronization(restMvaSynchronizeResp));
    }

    @Override
    public n_2 exportMva(String mvaSerialNumber, String mvaType) {
        return api.exportMva(mvaSerialNumber, mvaType)
                .z0(jc.a_2.c())
                .f0(lb.a_2.a())
                .r0()
                .g(mvaFileResp -> mapFileDownload(mvaFileResp));
    }

    @Override
    public n_2 getSynchronizationStatus(String mvaSerialNumber, String mvaType) {
        return api.getSynchronizationStatus(mvaSerialNumber, mvaType)
                .z0(jc.a_2.c())
                .f0(lb.a_2.a())
                .r0();
    }

    private static jb.f_2 emptySynchronization(MvaSynchronizationResponse synchronizeResponse) {
        return b_2.g();
    }
    /**
     * Builds a FileResponse from the download's headers and body bytes.
     */
    private static r_2 mapFileDownload(x_2<e0_2> resp) throws IOException {
        String filename = resp.e().d("content-disposition");
        // Strips the fixed prefix, so "attachment; filename=mva.csv" becomes "mva.csv". A quoted
        // name keeps its quotes, and a header in any other form passes through unchanged.
        filename = filename.replace("attachment; filename=","");
        String mimeType = resp.e().d("Content-Type");
        // "text/csv; charset=utf-8" becomes "text/csv". Other charsets or spacing are left as they
        // are.
        mimeType = mimeType.replace("; charset=utf-8","");
        byte[] data = resp.a().b();
        return n_2.j(new FileResponse(filename, mimeType, data));
    }
}
