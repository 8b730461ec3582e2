/*
 * Holds an update's download location, retry settings, two optional dates and signature data,
 * which Gson reads and writes under the keys given in each SerializedName. It can be built from
 * explicit values or copied from an UpdateResponse. Copying turns each of the response's date
 * objects into the number its getTime() returns. The two date fields are boxed Long rather than
 * long, so an absent date can stay null.
 */
package com.garravan.privorio.plugin.model.apibodies;

import com.garravan.privorio.plugin.model.responses.UpdateResponse;

import com.google.gson.annotations.SerializedName;

public class UpdateBody {

    @SerializedName("location")
    private String location;
    @SerializedName("retries")
    private int retries;
    @SerializedName("retryInterval")
    private int retryInterval;
    /**
     * Boxed so that a missing retrieve date is held as null rather than as zero.
     */
    @SerializedName("retrieveDate")
    private Long retrieveDate;
    /**
     * Boxed for the same reason as retrieveDate, so an unset install date stays null.
     */
    @SerializedName("installDate")
    private Long installDate;
    @SerializedName("signature")
    private String signature;
    @SerializedName("signingCertificate")
    private String signingCertificate;

    /**
     * Stores each argument as given, with no checks, so retrieveDate and installDate may be null.
     */
    public UpdateBody(String location, int retries, int retryInterval, Long retrieveDate, Long installDate, String signature, String signingCertificate) {
        this.location = location;
        this.retries = retries;
        this.retryInterval = retryInterval;
        this.retrieveDate = retrieveDate;
        this.installDate = installDate;
        this.signature = signature;
        this.signingCertificate = signingCertificate;
    }

    /**
     * Copies every field from the response. Only the two dates need handling, because getTime()
     * cannot be called on a missing date.
     */
    public UpdateBody(UpdateResponse updateResponse) {
        this.location = updateResponse.getLocation();
        this.retries = updateResponse.getRetries();
        this.retryInterval = updateResponse.getRetryInterval();
        // For example, a retrieve date whose getTime() gives 1000 stores 1000L. A null retrieve
        // date stores null, not 0, and the ternary's result is boxed to Long so that null is
        // allowed.
        this.retrieveDate = updateResponse.getRetrieveDate() != null ? updateResponse.getRetrieveDate().getTime() : null;
        // Uses the same null-guarded conversion as retrieveDate, so an absent install date stays
        // null instead of throwing.
        this.installDate = updateResponse.getInstallDate() != null ? updateResponse.getInstallDate().getTime() : null;
        this.signature = updateResponse.getSignature();
        this.signingCertificate = updateResponse.getSigningCertificate();
    }

    /**
     * @return The installDate
     */
    public Long getInstallDate() {
        return installDate;
    }

    /**
     * @return the privorio update location to download from.
     */
    public String getLocation() {
        return location;
    }

    /**
     * @return the retries
     */
    public int getRetries() {
        return retries;
    }

    /**
     * @return The retrieveDate
     */
    public Long getRetrieveDate() {
        return retrieveDate;
    }

    /**
     * @return the retryInterval
     */
    public int getRetryInterval() {
        return retryInterval;
    }

    /**
     * @return the signature
     */
    public String getSignature() {
        return signature;
    }

    /**
     * @return the signingCertificate
     */
    public String getSigningCertificate() {
        return signingCertificate;
    }

    /**
     * @param installDate The installDate
     */
    public void setInstallDate(Long installDate) {
        this.installDate = installDate;
    }


    /**
     * @param location the privorio update location to download from.
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * @param retries the retries to set
     */
    public void setRetries(int retries) {
        this.retries = retries;
    }

    /**
     * @param retrieveDate The retrieveDate
     */
    public void setRetrieveDate(Long retrieveDate) {
        this.retrieveDate = retrieveDate;
    }

    /**
     * @param retryInterval the retryInterval to set
     */
    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    /**
     * @param signature the signature
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }


    /**
     * @param signingCertificate the signingCertificate
     */
    public void setSigningCertificate(String signingCertificate) {
        this.signingCertificate = signingCertificate;
    }
}
