/*
 * Holds one wallbox's token pair. Only the access token can change, so a fresh login can renew it
 * in place while the refresh token stays fixed.
 */
package com.garravan.privorio.plugin.model.privorio;

/**
 * The REST API tokens of one wallbox, kept in the token store under its serial number.
 */
public class PrivorioTokens {

    private String accessToken;
    private final String refreshToken;

    public PrivorioTokens(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
