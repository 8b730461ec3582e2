/*
 * Describes an update job in fields that Gson writes under fixed JSON keys: where to fetch it, its
 * retry policy, when to retrieve and install it, and its signature with signing certificate. It is
 * built from explicit values or converted from an UpdateBody. Every field has a setter, so callers
 * may adjust it afterwards. The conversion copies all values directly except the two dates, which
 * it turns from numbers into Date objects.
 */
package com.garravan.privorio.plugin.model.responses;

import com.garravan.privorio.plugin.model.apibodies.UpdateBody;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UpdateResponse {

    @SerializedName("location")
    private String location;
    @SerializedName("retries")
    private int retries;
    @SerializedName("retryInterval")
    private int retryInterval;
    @SerializedName("retrieveDate")
    private Date retrieveDate;
    @SerializedName("installDate")
    private Date installDate;
    @SerializedName("signature")
    private String signature;
    @SerializedName("signingCertificate")
    private String signingCertificate;

    /**
     * Stores the Date references as passed in, so later changes to those Date objects show through
     * this instance.
     */
    public UpdateResponse(String location, int retries, int retryInterval, Date retrieveDate, Date installDate, String signature, String signingCertificate ) { 
        this.location = location;
        this.retries =  retries;
        this.retryInterval = retryInterval;
        this.retrieveDate = retrieveDate;
        this.installDate = installDate;
        this.signature = signature;
        this.signingCertificate = signingCertificate;
    }
    
    public UpdateResponse(UpdateBody updateBody) { 
        this.location = updateBody.getLocation();
        this.retries =  updateBody.getRetries();
        this.retryInterval = updateBody.getRetryInterval();
        // A null retrieve date stays null. Otherwise longValue() is read as milliseconds since the
        // epoch, so 1500 gives a Date 1.5 seconds after it.
        this.retrieveDate = updateBody.getRetrieveDate() != null ?  new Date(updateBody.getRetrieveDate().longValue()) : null;
        // Uses the same conversion as the retrieve date but applies it independently, so one date
        // can be null while the other is set.
        this.installDate = updateBody.getInstallDate() != null ?  new Date(updateBody.getInstallDate().longValue()) : null;
        this.signature = updateBody.getSignature();
        this.signingCertificate = updateBody.getSigningCertificate();
    }

    public Date getInstallDate() {
        return installDate;
    }

    public String getLocation() {
        return location;
    }

    public int getRetries() {
        return retries;
    }

    public Date getRetrieveDate() {
        return retrieveDate;
    }

    public int getRetryInterval()  {
        return retryInterval;
    }

    public String getSignature(){
        return signature;
    }

    public   String getSigningCertificate(){
        return signingCertificate;
    }

    public void setInstallDate(Date installDate) {
        this.installDate = installDate;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setRetrieveDate(Date retrieveDate) {
        this.retrieveDate = retrieveDate;
    }

    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSigningCertificate(String signingCertificate) {
        this.signingCertificate = signingCertificate;
    }
}
