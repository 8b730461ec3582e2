package com.garravan.privorio.plugin.model.options;

/**
 * The login options.
 */
@SuppressWarnings("unused")
public class LoginOptions {

    /**
     * There are no getters; the package-private fields can be read only from within this package.
     */
    String username, password;

    /**
     * Creates the login options with a given username and password.
     *
     * @param username username for login
     * @param password password for login
     */
    public LoginOptions(String username, String password) {
        this.username = username;
        this.password = password;
    }

}
