package com.garravan.privorio.plugin.services.wallboxservices.mva;

import jb.b_2;
import jb.n_2;

/**
 * MVAs are addressed by serial number and type; only listMvas takes a privorio id.
 */
public interface MvaService {
    n_2 listMvas(String privorioId);
    b_2 synchronizeMva(String mvaSerialNumber, String mvaType);
    n_2 exportMva(String mvaSerialNumber, String mvaType);
    n_2 getSynchronizationStatus(String mvaSerialNumber, String mvaType);
}
