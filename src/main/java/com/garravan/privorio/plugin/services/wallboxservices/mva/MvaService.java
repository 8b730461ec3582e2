package com.garravan.privorio.plugin.services.wallboxservices.mva;

import io.reactivex.Completable;
import io.reactivex.Maybe;

/**
 * MVAs are addressed by serial number and type; only listMvas takes a privorio id.
 */
public interface MvaService {
    Maybe listMvas(String privorioId);
    Completable synchronizeMva(String mvaSerialNumber, String mvaType);
    Maybe exportMva(String mvaSerialNumber, String mvaType);
    Maybe getSynchronizationStatus(String mvaSerialNumber, String mvaType);
}
