package com.garravan.privorio.plugin.model.responses;

import j8.c_2;

/**
 * Reports progress as raw counts, for example 40 of 100 records. Any value is accepted, and the
 * reader derives any percentage.
 */
public class MvaSynchronizationStatusResponse {

    @c_2("retrievedRecordsCount")
    private int retrievedRecordsCount;
    @c_2("totalRecordsCount")
    private int totalRecordsCount;

    public MvaSynchronizationStatusResponse(final int retrievedRecordsCount, final int totalRecordsCount) {
        this.retrievedRecordsCount = retrievedRecordsCount;
        this.totalRecordsCount = totalRecordsCount;
    }

    public int getRetrievedRecordsCount() {
        return this.retrievedRecordsCount;
    }

    public int getTotalRecordsCount() {
        return this.totalRecordsCount;
    }

    public void setRetrievedRecordsCount(final int retrievedRecordsCount) {
        this.retrievedRecordsCount = retrievedRecordsCount;
    }

    public void setTotalRecordsCount(final int totalRecordsCount) {
        this.totalRecordsCount = totalRecordsCount;
    }

}
