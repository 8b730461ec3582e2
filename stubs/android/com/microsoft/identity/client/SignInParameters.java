/* Stand-in for MSAL's SignInParameters (see PublicClientApplication). */
package com.microsoft.identity.client;

import android.app.Activity;

import java.util.List;

public class SignInParameters {

    final Activity activity;
    final AuthenticationCallback callback;
    final List<String> scopes;

    private SignInParameters(SignInParametersBuilder builder) {
        activity = builder.activity;
        callback = builder.callback;
        scopes = builder.scopes;
    }

    public static SignInParametersBuilder builder() {
        return new SignInParametersBuilder();
    }

    /**
     * Only activity, callback and scopes are taken here; MSAL's builder also offers withLoginHint.
     */
    public static class SignInParametersBuilder {

        private Activity activity;
        private AuthenticationCallback callback;
        private List<String> scopes;

        public SignInParametersBuilder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public SignInParametersBuilder withCallback(AuthenticationCallback callback) {
            this.callback = callback;
            return this;
        }

        public SignInParametersBuilder withScopes(List<String> scopes) {
            this.scopes = scopes;
            return this;
        }

        public SignInParameters build() {
            return new SignInParameters(this);
        }
    }
}
