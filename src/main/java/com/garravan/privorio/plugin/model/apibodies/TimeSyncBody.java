package com.garravan.privorio.plugin.model.apibodies;

import j8.FieldName;

public class TimeSyncBody {

    @FieldName("time")
    long time;

    public TimeSyncBody(long time) {
        this.time = time;
    }
}
