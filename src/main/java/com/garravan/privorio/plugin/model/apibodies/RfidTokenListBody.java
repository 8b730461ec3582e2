/*
 * Wraps a list of RfidTokenBody under the exposed JSON key tokens; the list is null until it is
 * set or parsed.
 */
package com.garravan.privorio.plugin.model.apibodies;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RfidTokenListBody {
    @Expose
    @SerializedName("tokens")
    private List<RfidTokenBody> tokens = null;

    public List<RfidTokenBody> getTokens() {
        return tokens;
    }

    public void setTokens(List<RfidTokenBody> tokens) {
        this.tokens = tokens;
    }
}
