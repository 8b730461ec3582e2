/*
 * Declares the wallbox authentication operations, each keyed by a token-store alias and returning
 * a Completable that reports only success or failure, implemented once per transport channel.
 */
package com.garravan.privorio.plugin.services.wallboxservices.authentication;

import io.reactivex.Completable;

public interface AuthenticationService {
    Completable logout(String alias);
    Completable logoutAll(String alias);
    Completable login(String alias, String serial, String otp);
    Completable resetPassword(String alias, String serial, String puk, String newPassword);
    Completable changePassword(String alias, String serial, String oldPassword, String newPassword);
    Completable freshLogin(String alias, String serial, String password);
}
