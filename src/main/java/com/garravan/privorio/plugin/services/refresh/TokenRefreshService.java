/*
 * Refreshes the access token stored for an alias: it posts the stored refresh token as a Bearer
 * header to jwt/refresh and writes the returned access token back into the same PrivorioTokens
 * entry. The HTTP call runs on the io scheduler, while the store update and the subscriber run on
 * the Android main thread.
 */
package com.garravan.privorio.plugin.services.refresh;

import com.garravan.privorio.plugin.model.apibodies.TokenResponse;
import com.garravan.privorio.plugin.model.privorio.PrivorioTokens;

import app.store.KeyValueStore;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;

import retrofit2.http.Header;
import retrofit2.http.POST;

public class TokenRefreshService {

    private RefreshApi api;
    public KeyValueStore tokenStore;

    public TokenRefreshService(
            Retrofit retrofit,
            KeyValueStore tokenStore) {
        this.api = retrofit.create(RefreshApi.class);
        this.tokenStore = tokenStore;
    }

    private String loadRefreshToken(String alias){
        PrivorioTokens tokens = tokenStore.get(PrivorioTokens.class, alias);
        return tokens.getRefreshToken();
    }

    /**
     * Read-modify-write of the alias entry: only the access token is replaced, the stored refresh
     * token is left as it was, and the response is passed on unchanged.
     */
    private TokenResponse saveAccessToken(String alias, TokenResponse response) {
        PrivorioTokens tokens = tokenStore.get(PrivorioTokens.class, alias);
        tokens.setAccessToken(response.getAccessToken());
        tokenStore.putObject(tokens, alias);
        return response;
    }

    /**
     * The refresh token is read when refreshToken is called, not when the Maybe is subscribed, so
     * a built Maybe keeps the token it read. singleElement keeps only the first response, and an
     * empty stream completes without touching the store.
     */
    public Maybe<TokenResponse> refreshToken(String alias){
            return api.refresh("Bearer " + loadRefreshToken(alias))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .singleElement()
                    .map(response -> saveAccessToken(alias, response));
        }

    interface RefreshApi{
        @POST("jwt/refresh")
        Observable<TokenResponse> refresh(@Header("Authorization") String authorization);
    }
}
