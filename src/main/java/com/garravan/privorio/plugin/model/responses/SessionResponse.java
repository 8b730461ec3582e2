/*
 * Represents one charging session for output and for filtering. It is built from plain values,
 * from a SessionBody, or from a UDP record whose times are in seconds. Every path sets tokenId to
 * null when the RFID tag is null or all zeros. compareTo and equals take a property name plus a
 * value, so a caller can test a session against a filter on start date, end date or token id.
 */
package com.garravan.privorio.plugin.model.responses;

import com.garravan.privorio.plugin.model.apibodies.SessionBody;
import com.garravan.privorio.plugin.model.responses.udp.UDPSessionResponse;
import com.garravan.privorio.plugin.model.sessions.SessionStatus;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Objects;

public class SessionResponse {

    @SerializedName("duration")
    private long duration;
    @SerializedName("startDate")
    private Date startDate;
    @SerializedName("endDate")
    private Date endDate;
    @SerializedName("energyConsumed")
    private long energyConsumed;
    @SerializedName("tokenId")
    private String tokenId;
    @SerializedName("privorioSerialNumber")
    private String privorioSerialNumber;
    @SerializedName("status")
    private SessionStatus status;

    /**
     * energyConsumed arrives as an int and is widened to long; status is stored as given, even if
     * null.
     */
    public SessionResponse(final long duration, final Date startDate, final Date endDate, final int energyConsumed, final String tokenId, final String privorioSerialNumber, final SessionStatus status) {
        super();

        this.duration = duration;
        this.startDate = startDate;
        this.endDate = endDate;
        this.energyConsumed = energyConsumed;
        this.tokenId = this.takeRfidTagIfValid(tokenId);
        this.privorioSerialNumber = privorioSerialNumber;
        this.status = status;
    }

    /**
     * A missing end date leaves endDate null, which compareTo and equals then treat as the current
     * time.
     */
    public SessionResponse(final SessionBody session) {
        super();

        this.duration = session.getDuration();
        this.startDate = new Date(session.getStartDate());
        if (session.getEndDate() != null) {
            this.endDate = new Date(session.getEndDate());
        }
        this.energyConsumed = session.getEnergyConsumed();
        this.tokenId = this.takeRfidTagIfValid(session.getTokenId());
        this.privorioSerialNumber = session.getPrivorioSerialNumber();
        this.status = session.getStatus();
    }

    /**
     * A chargeEndSeconds of 0 marks a running session: the duration runs from the start to now and
     * the status is PWM_CHARGING. Otherwise the session is CLOSED. For example, a start of 1000 s
     * and an end of 1600 s give a duration of 600000 ms, a startDate of 1000000 ms and an endDate
     * of 1600000 ms.
     */
    public SessionResponse(final UDPSessionResponse session) {
        super();

        if (session.getChargeEndSeconds() == 0L) {
            // Start seconds are multiplied by 1000 so that both sides of the subtraction are in
            // milliseconds.
            this.duration = System.currentTimeMillis() - session.getChargeStartSeconds() * 1000L;
            this.status = SessionStatus.PWM_CHARGING;
        } else {
            this.duration = (session.getChargeEndSeconds() - session.getChargeStartSeconds()) * 1000L;
            this.status = SessionStatus.CLOSED;
        }

        this.startDate = new Date(session.getChargeStartSeconds() * 1000L);
        if (session.getChargeEndSeconds() != 0L) {
            this.endDate = new Date(session.getChargeEndSeconds() * 1000L);
        }

        // The UDP value is scaled by 100 in long arithmetic, so 25 becomes 2500.
        this.energyConsumed = session.getCurrentEnergyConsumed() * 100L;
        this.tokenId = this.takeRfidTagIfValid(session.getRfidTag());
        this.privorioSerialNumber = session.getSerialNumber();
    }

    /**
     * Matches only strings made entirely of '0' characters, so "0000" becomes null while "00A0" is
     * kept.
     */
    private String takeRfidTagIfValid(final String rfidTag) {
        return (rfidTag == null || rfidTag.matches("^0+$")) ? null : rfidTag;
    }

    /**
     * valueToCheck must be a String of epoch milliseconds. Otherwise this throws
     * ClassCastException or NumberFormatException. A null endDate (a running session) compares as
     * the current time, and stays null on this object. An unknown property returns -99.
     */
    public int compareTo(Object valueToCheck, String sessionProperty) {
        switch (sessionProperty) {
            case "SESSION_END_DATE":
                // If endDate is 5000 ms and valueToCheck is "4000", Date.compareTo returns a
                // positive number; equal times give 0.
                return (this.endDate == null ? new Date() : this.endDate).compareTo(new Date(Long.parseLong((String) valueToCheck)));
            case "SESSION_START_DATE":
                // A null startDate throws NullPointerException here, whereas equals returns false
                // for it.
                return this.startDate.compareTo(new Date(Long.parseLong((String) valueToCheck)));
            default:
                return -99;
        }
    }

    /**
     * This overload does not override Object.equals. An unknown property returns true. A null
     * start date or token returns false. A null end date counts as now, as in compareTo.
     */
    public boolean equals(Object valueToCheck, String sessionProperty) {
        // An identical reference returns true before the property is looked at, whatever the
        // property name.
        if (this == valueToCheck) {
            return true;
        } else if (valueToCheck == null) {
            return false;
        }

        switch (sessionProperty) {
            case "SESSION_START_DATE":
                if (this.startDate == null) {
                    return false;
                }
                return this.startDate.equals(new Date(Long.parseLong((String) valueToCheck)));
            case "SESSION_END_DATE":
                return (this.endDate == null ? new Date() : this.endDate).equals(new Date(Long.parseLong((String) valueToCheck)));
            case "CHARGING_TOKEN_ID":
                if (this.tokenId == null) {
                    return false;
                }
                // Token ids are compared as text through toString, so unlike the date cases
                // valueToCheck need not be a String here.
                return this.tokenId.equals(valueToCheck.toString());
            default:
                return true;
        }
    }

    public long getDuration() {
        return this.duration;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public long getEnergyConsumed() {
        return this.energyConsumed;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public String getTokenId() {
        return this.tokenId;
    }

    public String getPrivorioSerialNumber() {
        return this.privorioSerialNumber;
    }

    @Override
    public int hashCode() {
        // status is left out, so sessions that differ only in status share a hash code.
        return Objects.hash(this.duration, this.startDate, this.endDate, this.energyConsumed, this.tokenId, this.privorioSerialNumber);
    }

}
