package com.garravan.privorio.plugin.model.apibodies;

import j8.c_2;

/**
 * Public field with no accessors. It stays false unless set.
 */
public class NetworkModuleBody {

    @c_2("hasModule")
    public boolean hasModule;

}
