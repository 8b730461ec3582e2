package com.garravan.privorio.plugin.services.wallboxservices.authentication;

import jb.b_2;

public interface AuthenticationService {
    b_2 logout(String alias);
    b_2 logoutAll(String alias);
    b_2 login(String alias, String serial, String otp);
    b_2 resetPassword(String alias, String serial, String puk, String newPassword);
    b_2 changePassword(String alias, String serial, String oldPassword, String newPassword);
    b_2 freshLogin(String alias, String serial, String password);
}
