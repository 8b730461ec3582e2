package com.garravan.privorio.plugin.services.refresh;

import com.garravan.privorio.plugin.model.apibodies.TokenResponse;
import com.garravan.privorio.plugin.model.privorio.PrivorioTokens;

import app.store.KeyValueStore;

import jb.n_2;
import jb.s_2;

import qe.y_2;

import te.i_2;
import te.o_2;

public class TokenRefreshService {

    private RefreshApi api;
    public KeyValueStore tokenStore;

    public TokenRefreshService(
            y_2 retrofit,
            KeyValueStore tokenStore) {
        this.api = retrofit.b(RefreshApi.class);
        this.tokenStore = tokenStore;
    }

    private String loadRefreshToken(String alias){
        PrivorioTokens tokens = tokenStore.get(PrivorioTokens.class, alias);
        return tokens.getRefreshToken();
    }

    private TokenResponse saveAccessToken(String alias, TokenResponse response) {
        PrivorioTokens tokens = tokenStore.get(PrivorioTokens.class, alias);
        tokens.setAccessToken(response.getAccessToken());
        return response;
    }

    public n_2<TokenResponse> refreshToken(String alias){
            return api.refresh("Bearer " + loadRefreshToken(alias))
                    .z0(jc.a_2.c())
                    .f0(lb.a_2.a())
                    .r0()
                    .k(tr -> saveAccessToken(alias, tr));
        }

    interface RefreshApi{
        @o_2("jwt/refresh")
        s_2<TokenResponse> refresh(@i_2("Authorization") String authorization);
    }
}
