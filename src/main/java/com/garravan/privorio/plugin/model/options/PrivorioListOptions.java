package com.garravan.privorio.plugin.model.options;

import j8.c_2;

/**
 * The privorio list options.
 */
@SuppressWarnings("unused")
public class PrivorioListOptions {

    @c_2("wallboxes")
    PrivorioOptions[] wallboxes;

    /**
     * Keeps the caller's array reference, so later changes to that array show up here.
     */
    public PrivorioListOptions(PrivorioOptions[] wallboxes) {
        this.wallboxes = wallboxes;
    }

    public PrivorioOptions[] getWallboxes() {
        return wallboxes;
    }
}
