/*
 * Reports synchronization progress as the number of records retrieved so far against the total,
 * both serialized as plain integers.
 */
package com.garravan.privorio.plugin.model.responses;

import com.google.gson.annotations.SerializedName;

public class MvaSynchronizationStatusResponse {

    @SerializedName("retrievedRecordsCount")
    private int retrievedRecordsCount;
    @SerializedName("totalRecordsCount")
    private int totalRecordsCount;

    /**
     * Both counts are stored as given, and nothing checks that retrieved stays between 0 and the
     * total. A caller that derives a share, such as 50 of 200 giving 25%, has to handle a total of
     * 0 itself.
     */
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
