/*
 * Holds the list that Gson fills from a JSON sessions array, with each element mapped to a
 * SessionBody.
 */
package com.garravan.privorio.plugin.model.apibodies;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SessionListBody {

    @Expose
    @SerializedName("sessions")
    private List<SessionBody> sessions = null;

    /**
     * @return The sessions
     */
    public List<SessionBody> getSessions() {
        // Returns null when the JSON has no sessions key, because the field starts as null.
        return sessions;
    }

    /**
     * @param sessions The sessions
     */
    public void setSessions(List<SessionBody> sessions) {
        this.sessions = sessions;
    }
}
