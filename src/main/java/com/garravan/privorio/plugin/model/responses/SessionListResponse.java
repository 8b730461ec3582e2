package com.garravan.privorio.plugin.model.responses;

import com.garravan.privorio.plugin.model.apibodies.SessionBody;
import com.garravan.privorio.plugin.model.apibodies.SessionListBody;
import com.garravan.privorio.plugin.model.responses.udp.UDPSessionResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SessionListResponse {

    @Expose
    @SerializedName("sessions")
    private List<SessionResponse> sessions;

    public SessionListResponse() {
        super();
        this.sessions = new ArrayList<>();
    }

    /**
     * Keeps the body's session order. Every body session is included.
     */
    public SessionListResponse(final SessionListBody body) {
        super();
        this.sessions = new ArrayList<>();
        for (final SessionBody s : body.getSessions()) {
            sessions.add(new SessionResponse(s));
        }
    }

    /**
     * Keeps only sessions whose isValid() is true. The capacity equals the array length, which is
     * an upper bound on the kept entries.
     */
    public SessionListResponse(final UDPSessionResponse[] sessions) {
        super();
        this.sessions = new ArrayList<>(sessions.length);
        for (final UDPSessionResponse s : sessions) {
            if (s.isValid()) {
                this.sessions.add(new SessionResponse(s));
            }
        }
    }

    public List<SessionResponse> getSessions() {
        return this.sessions;
    }

    public void setSessions(final List<SessionResponse> sessions) {
        this.sessions = sessions;
    }

}
