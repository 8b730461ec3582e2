package com.garravan.privorio.plugin.model.apibodies;

import j8.FieldName;

public class PrivorioListBody {
    /**
     * Public array with no accessors. It is null until assigned, and every holder shares the same
     * array.
     */
    @FieldName("wallboxes")
    public PrivorioInfoBody[] wallboxes;
}
