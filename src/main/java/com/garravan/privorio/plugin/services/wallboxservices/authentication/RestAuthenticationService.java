package com.garravan.privorio.plugin.services.wallboxservices.authentication;

import app.store.KeyValueStore;

import com.garravan.privorio.plugin.model.apibodies.AcceptStatus;
import com.garravan.privorio.plugin.model.apibodies.AccessTokenResponse;
import com.garravan.privorio.plugin.model.apibodies.ChangePasswordBody;
import com.garravan.privorio.plugin.model.apibodies.FreshLoginBody;
import com.garravan.privorio.plugin.model.apibodies.LoginBody;
import com.garravan.privorio.plugin.model.apibodies.LogoutBody;
import com.garravan.privorio.plugin.model.apibodies.StatusResponseBody;
import com.garravan.privorio.plugin.model.apibodies.TokenResponse;
import com.garravan.privorio.plugin.model.apibodies.v2.ResetPasswordBody;
import com.garravan.privorio.plugin.model.privorio.PrivorioTokens;

import udp.UdpRestBase;

import jb.b_2;
import jb.f_2;
import jb.s_2;

import qe.y_2;

import te.i_2;
import te.o_2;

public class RestAuthenticationService extends UdpRestBase implements AuthenticationService {

    private static final String TAG = "p";

    private final AuthApi api;
    private final KeyValueStore tokenStore;


    public RestAuthenticationService(y_2 retrofit, KeyValueStore tokenStore) {
        this.api = retrofit.b(AuthApi.class);
        this.tokenStore = tokenStore;
    }

    private String loadAccessToken(String alias) {
        try {
            PrivorioTokens tokens = tokenStore.get(PrivorioTokens.class, alias);
            return tokens.getAccessToken();
        } catch (Exception e) {
            return null;
        }
    }

    private String loadRefreshToken(String alias) {
        try {
            PrivorioTokens tokens = tokenStore.get(PrivorioTokens.class, alias);
            return tokens.getRefreshToken();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public b_2 logout(String alias) {
        String accessToken = loadAccessToken(alias);
        if (accessToken != null) {
            String refreshToken = loadRefreshToken(alias);
            return api.logout("Bearer " + loadAccessToken(alias), new LogoutBody(refreshToken))
                    .z0(jc.a_2.c())
                    .f0(lb.a_2.a())
                    .N(status -> clearTokens(alias, status));
        } else {
            return b_2.k(new RuntimeException("APP.ACCESS_TOKEN_UNAVAILABLE"));
        }
    }

    @Override
    public b_2 logoutAll(String alias) {
        String accessToken = loadAccessToken(alias);
        if (accessToken != null) {
            return api.logoutAll("Bearer " + loadAccessToken(alias))
                    .z0(jc.a_2.c())
                    .f0(lb.a_2.a())
                    .N(status -> clearTokensAfterLogout(alias, status));
        } else {
            return b_2.k(new RuntimeException("APP.ACCESS_TOKEN_UNAVAILABLE"));
        }
    }

    @Override
    public b_2 login(String alias, String serial, String otp) {
        return api.login(new LoginBody(serial, otp))
                .z0(jc.a_2.c())
                .f0(lb.a_2.a())
                .r0()
                .h(x -> saveLoginTokens(alias, x));
    }

    private f_2 clearTokens(String alias, StatusResponseBody status) {
        if (status.getAcceptStatus() != AcceptStatus.ACCEPTED) {
            if (status.getMsg() != null && !status.getMsg().isEmpty()) {
                return b_2.k(new RuntimeException(status.getMsg()));
            } else {
                return b_2.k(new RuntimeException("APP.ACCESS_TOKEN_UNAVAILABLE"));
            }
        }

        tokenStore.delete(alias);
        return b_2.g();
    }

    private f_2 clearTokensAfterLogout(String alias, StatusResponseBody status) {
        if (status.getAcceptStatus() != AcceptStatus.ACCEPTED) {
            if (status.getMsg() != null && !status.getMsg().isEmpty()) {
                return b_2.k(new RuntimeException(status.getMsg()));
            } else {
                return b_2.k(new RuntimeException("APP.ACCESS_TOKEN_UNAVAILABLE"));
            }
        }

        tokenStore.delete(alias);
        return b_2.g();
    }

    @Override
    public b_2 resetPassword(String alias, String serial, String puk, String newPassword) {
        ResetPasswordBody body = new ResetPasswordBody(serial, puk, newPassword);
        return api.passwordRecovery(body).z0(jc.a_2.c()).f0(lb.a_2.a()).N(x -> RestAuthenticationService.this.resetPasswordResult(x));
    }

    private f_2 resetPasswordResult(StatusResponseBody x) {
        return handleStatusResponse(x);
    }

    @Override
    public b_2 changePassword(String alias, String serial, String oldPassword, String newPassword) {
        String accessToken = loadAccessToken(alias);
        String refreshToken = loadRefreshToken(alias);
        if (accessToken != null) {
            ChangePasswordBody body = new ChangePasswordBody(serial, oldPassword, newPassword);
            return api.changePassword("Bearer " + accessToken, body)
                    .z0(jc.a_2.c())
                    .f0(lb.a_2.a())
                    .N(x -> onPasswordChanged(accessToken, refreshToken, alias, x));
        } else {
            return b_2.k(new RuntimeException("APP.ACCESS_TOKEN_UNAVAILABLE"));
        }
    }

    private f_2 onPasswordChanged(String accessToken, String refreshToken, String alias, StatusResponseBody dto) {
        if (dto.getAcceptStatus() == AcceptStatus.ACCEPTED) {
            PrivorioTokens tokens = new PrivorioTokens(accessToken, refreshToken);
            tokenStore.putObject(tokens, alias);
            ue.a_2.d(TAG).g("password changed");
            return b_2.g();
        }

        if (dto.getMsg() != null && !dto.getMsg().isEmpty()){
            return b_2.k(new RuntimeException(dto.getMsg()));
        } else {
            return b_2.k(new RuntimeException("APP.ACCESS_TOKEN_UNAVAILABLE"));
        }
    }



    @Override
    public b_2 freshLogin(String alias, String serial, String password) {
        return api.freshLogin(new FreshLoginBody(serial, password))
                .z0(jc.a_2.c())
                .f0(lb.a_2.a())
                .r0()
                .h(x -> saveFreshAccessToken(alias, x));
    }

    private f_2 saveFreshAccessToken(String alias, AccessTokenResponse response) {
        String refreshToken = loadRefreshToken(alias);
        PrivorioTokens tokens = new PrivorioTokens(response.getAccessToken(), refreshToken);
        tokenStore.putObject(tokens, alias);
        ue.a_2.d(TAG).g("access token Received");
        return b_2.g();
    }

    private f_2 saveLoginTokens(String alias, TokenResponse response) {
        PrivorioTokens tokens = new PrivorioTokens(response.getAccessToken(), response.getRefreshToken());
        tokenStore.putObject(tokens, alias);
        ue.a_2.d(TAG).g("access token Received");
        return b_2.g();
    }

    interface AuthApi {
        @o_2("jwt/logout")
        s_2<StatusResponseBody> logout(@i_2("Authorization") String authorization, @te.a_2 LogoutBody logoutBody);

        @o_2("jwt/logoutAll")
        s_2<StatusResponseBody> logoutAll(@i_2("Authorization") String authorization);

        @o_2("jwt/login")
        s_2<TokenResponse> login(@te.a_2 LoginBody loginBody);

        @o_2("jwt/passwordrecovery")
        s_2<StatusResponseBody> passwordRecovery(@te.a_2 ResetPasswordBody resetPasswordBody);

        @o_2("jwt/change-password")
        s_2<StatusResponseBody> changePassword(@i_2("Authorization") String authorization, @te.a_2 ChangePasswordBody basicLoginBody);

        @o_2("jwt/fresh-login")
        s_2<AccessTokenResponse> freshLogin(@te.a_2 FreshLoginBody loginBody);
    }
}
