/*
 * Turns an RfidTokenListBody into a list of RfidTokenResponse objects, one per body token in the
 * same order, serialized under "tokens".
 */
package com.garravan.privorio.plugin.model.responses;

import com.garravan.privorio.plugin.model.apibodies.RfidTokenBody;
import com.garravan.privorio.plugin.model.apibodies.RfidTokenListBody;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RfidTokenListResponse {

    @SerializedName("tokens")
    private List<RfidTokenResponse> tokens;

    /**
     * Starts with an empty list rather than null, so an empty response serializes as an empty
     * array.
     */
    public RfidTokenListResponse() {
        super();
        this.tokens = new ArrayList<>();
    }

    public RfidTokenListResponse(final RfidTokenListBody body) {
        super();
        this.tokens = new ArrayList<>();
        for (final RfidTokenBody t : body.getTokens()) {
            tokens.add(new RfidTokenResponse(t));
        }
    }

    public List<RfidTokenResponse> getTokens() {
        return this.tokens;
    }

    public void setTokens(final List<RfidTokenResponse> tokens) {
        this.tokens = tokens;
    }

}
