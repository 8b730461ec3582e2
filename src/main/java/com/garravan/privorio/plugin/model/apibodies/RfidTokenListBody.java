package com.garravan.privorio.plugin.model.apibodies;

import j8.a_2;
import j8.c_2;

import java.util.List;

/**
 * tokens is null until setTokens is called. Callers must handle a null list.
 */
public class RfidTokenListBody {
    @a_2
    @c_2("tokens")
    private List<RfidTokenBody> tokens = null;

    public List<RfidTokenBody> getTokens() {
        return tokens;
    }

    public void setTokens(List<RfidTokenBody> tokens) {
        this.tokens = tokens;
    }
}
