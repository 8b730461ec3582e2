/*
 * Implements the authentication operations over the wallbox's REST API and keeps each alias's JWT
 * pair in the key-value store as a PrivorioTokens entry. login stores both tokens, freshLogin
 * replaces only the access token, changePassword rewrites the pair it read before the call, and
 * logout and logoutAll delete the alias entry once the server accepts. Requests run on the io
 * scheduler, while their results, store writes included, are handled on the Android main thread.
 * Operations that need an access token fail at once with APP.ACCESS_TOKEN_UNAVAILABLE, sending no
 * request, when none can be read.
 */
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

import udp.BaseRestService;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;

import timber.log.Timber;

import retrofit2.http.Header;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class RestAuthenticationService extends BaseRestService implements AuthenticationService {

    private static final String TAG = "p";

    private final AuthApi api;
    private final KeyValueStore tokenStore;


    public RestAuthenticationService(Retrofit retrofit, KeyValueStore tokenStore) {
        this.api = retrofit.create(AuthApi.class);
        this.tokenStore = tokenStore;
    }

    /**
     * Any exception while reading becomes null, including the NullPointerException if get returns
     * null; callers treat null as having no token.
     */
    private String loadAccessToken(String alias) {
        try {
            PrivorioTokens tokens = tokenStore.get(PrivorioTokens.class, alias);
            return tokens.getAccessToken();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same conversion to null as loadAccessToken, but callers pass a null refresh token on, into a
     * request body or a stored pair, instead of failing.
     */
    private String loadRefreshToken(String alias) {
        try {
            PrivorioTokens tokens = tokenStore.get(PrivorioTokens.class, alias);
            return tokens.getRefreshToken();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Completable logout(String alias) {
        // The token check happens when logout is called, so a missing token yields an error
        // Completable with no request made.
        String accessToken = loadAccessToken(alias);
        if (accessToken != null) {
            String refreshToken = loadRefreshToken(alias);
            // The access token goes in the Authorization header and the refresh token in the
            // LogoutBody, passed as read even when null.
            return api.logout("Bearer " + loadAccessToken(alias), new LogoutBody(refreshToken))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapCompletable(status -> clearTokens(alias, status));
        } else {
            return Completable.error(new RuntimeException("APP.ACCESS_TOKEN_UNAVAILABLE"));
        }
    }

    @Override
    public Completable logoutAll(String alias) {
        String accessToken = loadAccessToken(alias);
        if (accessToken != null) {
            // Sends only the access token, with no body, so no refresh token is read here.
            return api.logoutAll("Bearer " + loadAccessToken(alias))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapCompletable(status -> clearTokensAfterLogout(alias, status));
        } else {
            return Completable.error(new RuntimeException("APP.ACCESS_TOKEN_UNAVAILABLE"));
        }
    }

    @Override
    public Completable login(String alias, String serial, String otp) {
        // Needs nothing from the store, and the first TokenResponse overwrites any existing entry
        // for the alias.
        return api.login(new LoginBody(serial, otp))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .singleElement()
                .flatMapCompletable(response -> saveLoginTokens(alias, response));
    }

    /**
     * A rejection becomes an error carrying the server's message when it is non-empty, else the
     * APP.ACCESS_TOKEN_UNAVAILABLE key; acceptance deletes the whole alias entry, both tokens at
     * once.
     */
    private CompletableSource clearTokens(String alias, StatusResponseBody status) {
        if (status.getAcceptStatus() != AcceptStatus.ACCEPTED) {
            if (status.getMsg() != null && !status.getMsg().isEmpty()) {
                return Completable.error(new RuntimeException(status.getMsg()));
            } else {
                return Completable.error(new RuntimeException("APP.ACCESS_TOKEN_UNAVAILABLE"));
            }
        }

        tokenStore.delete(alias);
        return Completable.complete();
    }

    /**
     * Same rules as clearTokens, applied to the logoutAll status.
     */
    private CompletableSource clearTokensAfterLogout(String alias, StatusResponseBody status) {
        if (status.getAcceptStatus() != AcceptStatus.ACCEPTED) {
            if (status.getMsg() != null && !status.getMsg().isEmpty()) {
                return Completable.error(new RuntimeException(status.getMsg()));
            } else {
                return Completable.error(new RuntimeException("APP.ACCESS_TOKEN_UNAVAILABLE"));
            }
        }

        tokenStore.delete(alias);
        return Completable.complete();
    }

    @Override
    public Completable resetPassword(String alias, String serial, String puk, String newPassword) {
        ResetPasswordBody body = new ResetPasswordBody(serial, puk, newPassword);
        // Needs no stored token and never touches the store here; the status is judged by
        // handleStatusResponse inherited from BaseRestService.
        return api.passwordRecovery(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(status -> resetPasswordResult(status));
    }

    private CompletableSource resetPasswordResult(StatusResponseBody status) {
        return handleStatusResponse(status);
    }

    @Override
    public Completable changePassword(String alias, String serial, String oldPassword, String newPassword) {
        // Both tokens are read before the request and captured by the lambda, so success re-saves
        // the pair as it stood when changePassword was called, not what the store holds when the
        // reply arrives.
        String accessToken = loadAccessToken(alias);
        String refreshToken = loadRefreshToken(alias);
        if (accessToken != null) {
            ChangePasswordBody body = new ChangePasswordBody(serial, oldPassword, newPassword);
            return api.changePassword("Bearer " + accessToken, body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapCompletable(status -> onPasswordChanged(accessToken, refreshToken, alias, status));
        } else {
            return Completable.error(new RuntimeException("APP.ACCESS_TOKEN_UNAVAILABLE"));
        }
    }

    private CompletableSource onPasswordChanged(String accessToken, String refreshToken, String alias, StatusResponseBody dto) {
        // On ACCEPTED the captured pair is written back, e.g. access A and refresh R read before
        // the call are stored again as A and R.
        if (dto.getAcceptStatus() == AcceptStatus.ACCEPTED) {
            PrivorioTokens tokens = new PrivorioTokens(accessToken, refreshToken);
            tokenStore.putObject(tokens, alias);
            Timber.tag(TAG).i("password changed");
            return Completable.complete();
        }

        // A rejected status errors with its message when non-empty, otherwise with the
        // APP.ACCESS_TOKEN_UNAVAILABLE key, as clearTokens does.
        if (dto.getMsg() != null && !dto.getMsg().isEmpty()){
            return Completable.error(new RuntimeException(dto.getMsg()));
        } else {
            return Completable.error(new RuntimeException("APP.ACCESS_TOKEN_UNAVAILABLE"));
        }
    }



    @Override
    public Completable freshLogin(String alias, String serial, String password) {
        // Only the first AccessTokenResponse is used; an empty response stream completes without
        // writing anything.
        return api.freshLogin(new FreshLoginBody(serial, password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .singleElement()
                .flatMapCompletable(response -> saveFreshAccessToken(alias, response));
    }

    /**
     * Pairs the new access token with the stored refresh token; if none could be read, the entry
     * is saved with a null refresh token.
     */
    private CompletableSource saveFreshAccessToken(String alias, AccessTokenResponse response) {
        String refreshToken = loadRefreshToken(alias);
        PrivorioTokens tokens = new PrivorioTokens(response.getAccessToken(), refreshToken);
        tokenStore.putObject(tokens, alias);
        Timber.tag(TAG).i("access token Received");
        return Completable.complete();
    }

    /**
     * Replaces both tokens with those from the response, discarding whatever the alias held
     * before.
     */
    private CompletableSource saveLoginTokens(String alias, TokenResponse response) {
        PrivorioTokens tokens = new PrivorioTokens(response.getAccessToken(), response.getRefreshToken());
        tokenStore.putObject(tokens, alias);
        Timber.tag(TAG).i("access token Received");
        return Completable.complete();
    }

    /**
     * Paths are resolved against the base URL of the Retrofit instance passed to the constructor,
     * and the three header-taking calls expect a "Bearer " prefixed token.
     */
    interface AuthApi {
        @POST("jwt/logout")
        Observable<StatusResponseBody> logout(@Header("Authorization") String authorization, @Body LogoutBody logoutBody);

        @POST("jwt/logoutAll")
        Observable<StatusResponseBody> logoutAll(@Header("Authorization") String authorization);

        @POST("jwt/login")
        Observable<TokenResponse> login(@Body LoginBody loginBody);

        @POST("jwt/passwordrecovery")
        Observable<StatusResponseBody> passwordRecovery(@Body ResetPasswordBody resetPasswordBody);

        @POST("jwt/change-password")
        Observable<StatusResponseBody> changePassword(@Header("Authorization") String authorization, @Body ChangePasswordBody changePasswordBody);

        @POST("jwt/fresh-login")
        Observable<AccessTokenResponse> freshLogin(@Body FreshLoginBody loginBody);
    }
}
