package com.garravan.privorio.plugin.model.apibodies;

import com.garravan.privorio.plugin.model.sessions.SessionStatus;
import com.garravan.privorio.plugin.model.sessions.TerminationReason;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SessionBody {

    /**
     * duration is stored as given. No setter updates another field, so duration is never derived
     * from startDate and endDate.
     */
    @Expose
    @SerializedName("duration")
    private long duration;

    /**
     * endDate is the only boxed number in this class, so it alone can hold null. startDate and the
     * other primitives read 0 until a setter assigns them.
     */
    @Expose
    @SerializedName("endDate")
    private Long endDate;
    @Expose
    @SerializedName("endingMeterValue")
    private long endingMeterValue;
    /**
     * energyConsumed is also independent: nothing here computes it from the meter values. A
     * starting value of 1000 and an ending value of 1500 leave it at whatever was set, not 500.
     */
    @Expose
    @SerializedName("energyConsumed")
    private long energyConsumed;
    @Expose
    @SerializedName("id")
    private int id;
    /**
     * price is a double, so decimal amounts are held as binary floating point values and may not
     * be exact.
     */
    @Expose
    @SerializedName("price")
    private double price;
    @Expose
    @SerializedName("startDate")
    private long startDate;
    @Expose
    @SerializedName("startingMeterValue")
    private long startingMeterValue;
    @Expose
    @SerializedName("status")
    private SessionStatus status;
    @Expose
    @SerializedName("terminationReason")
    private TerminationReason terminationReason;
    @Expose
    @SerializedName("tokenId")
    private String tokenId;
    @Expose
    @SerializedName("privorioNumber")
    private int privorioNumber;
    @Expose
    @SerializedName("privorioSerialNumber")
    private String privorioSerialNumber;

    /**
     * @return The duration
     */
    public long getDuration() {
        return duration;
    }

    /**
     * @return The endDate
     */
    public Long getEndDate() {
        return endDate;
    }

    /**
     * @return The endingMeterValue
     */
    public long getEndingMeterValue() {
        return endingMeterValue;
    }

    /**
     * @return The energyConsumed
     */
    public long getEnergyConsumed() {
        return energyConsumed;
    }

    /**
     * @return The id
     */
    public int getId() {
        return id;
    }

    /**
     * @return The price
     */
    public double getPrice() {
        return price;
    }

    /**
     * @return The startDate
     */
    public long getStartDate() {
        return startDate;
    }

    /**
     * @return The startingMeterValue
     */
    public long getStartingMeterValue() {
        return startingMeterValue;
    }

    /**
     * @return The status
     */
    public SessionStatus getStatus() {
        return status;
    }

    /**
     * @return The terminationReason
     */
    public TerminationReason getTerminationReason() {
        return terminationReason;
    }

    /**
     * @return The tokenId
     */
    public String getTokenId() {
        return tokenId;
    }

    /**
     * @return The privorioNumber
     */
    public int getPrivorioNumber() {
        return privorioNumber;
    }

    /**
     * @return The privorioSerialNumber
     */
    public String getPrivorioSerialNumber() {
        return privorioSerialNumber;
    }

    /**
     * @param duration The duration
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * @param endTime The endDate
     */
    public void setEndDate(Long endTime) {
        // Accepts null, which getEndDate then returns as is. The parameter is named endTime, but
        // it is stored in endDate.
        this.endDate = endTime;
    }

    /**
     * @param endingMeterValue The endingMeterValue
     */
    public void setEndingMeterValue(long endingMeterValue) {
        this.endingMeterValue = endingMeterValue;
    }

    /**
     * @param energyConsumed The energyConsumed
     */
    public void setEnergyConsumed(long energyConsumed) {
        this.energyConsumed = energyConsumed;
    }

    /**
     * @param id The id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param price The price
     */
    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * @param startTime The startDate
     */
    public void setStartDate(long startTime) {
        this.startDate = startTime;
    }

    /**
     * @param startingMeterValue The startingMeterValue
     */
    public void setStartingMeterValue(long startingMeterValue) {
        this.startingMeterValue = startingMeterValue;
    }

    /**
     * @param status The status
     */
    public void setStatus(SessionStatus status) {
        this.status = status;
    }

    /**
     * @param terminationReason The terminationReason
     */
    public void setTerminationReason(TerminationReason terminationReason) {
        this.terminationReason = terminationReason;
    }

    /**
     * @param tokenId The tokenId
     */
    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    /**
     * @param privorioNumber The privorioNumber
     */
    public void setPrivorioNumber(int privorioNumber) {
        this.privorioNumber = privorioNumber;
    }

    /**
     * @param privorioSerialNumber The privorioSerialNumber
     */
    public void setPrivorioSerialNumber(String privorioSerialNumber) {
        this.privorioSerialNumber = privorioSerialNumber;
    }
}
