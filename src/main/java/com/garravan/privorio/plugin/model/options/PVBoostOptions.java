package com.garravan.privorio.plugin.model.options;

import j8.c_2;

@SuppressWarnings("unused")
public class PVBoostOptions {

    /**
     * Boxed Integer, so null is allowed, and no range check is made.
     */
    @c_2("duration")
    Integer duration;

    public PVBoostOptions(Integer duration) {
        this.duration = duration;
    }
}
