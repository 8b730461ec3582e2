/*
 * buildClient assembles one Retrofit per service on an HTTP client chosen by the verification
 * mode. With a token, it adds an application interceptor that runs sendWithToken on every request.
 * sendWithToken reads the token through storedAccessToken and attaches it with withToken. On a 422
 * answer, it asks TokenRefreshService for a new token and sends the request once more. All state
 * lives in the store and in the clients built per call; the class keeps none.
 */
package factory;

import app.store.KeyValueStore;

import com.garravan.privorio.plugin.model.options.DefaultOptions;
import com.garravan.privorio.plugin.model.privorio.CertificateVerificationMode;
import com.garravan.privorio.plugin.model.privorio.PrivorioTokens;
import com.garravan.privorio.plugin.services.refresh.RefreshServiceFactory;
import com.garravan.privorio.plugin.services.refresh.TokenRefreshService;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import udp.PlainTextConverterFactory;

/**
 * The base of the REST service factories: builds the Retrofit client for one wallbox, on the HTTP
 * client of RefreshServiceFactory (logging, the Accept header, JsonErrorInterceptor).
 */
public abstract class BaseServiceFactory {

    /** The wallbox's answer to a missing, invalid or expired access token. */
    private static final int TOKEN_INVALID = 422;

    /**
     * The client for options' host. Verification mode INSECURE accepts any certificate and host
     * name; any other mode checks them as the platform does. With withToken, each request carries
     * the access token stored under the serial number, and a request that meets an invalid token is
     * sent once more with the token refreshed through jwt/refresh (which stores it), on a client that
     * checks the certificate as the requests' client does.
     */
    protected Retrofit buildClient(DefaultOptions options, KeyValueStore store, boolean withToken) {
        // Retrofit needs a base URL that ends in a slash for the relative endpoint paths.
        // HttpUrl.get throws IllegalArgumentException for a host that is not an http or https URL.
        HttpUrl baseUrl = HttpUrl.get(options.getHost() + "/");
        OkHttpClient base = RefreshServiceFactory.buildHttpClient();
        OkHttpClient.Builder client = base.newBuilder();
        // The mode strings are compared with equals, so a null verification mode in options takes
        // the checking branch.
        if (!CertificateVerificationMode.INSECURE.getVerificationMode().equals(options.getVerificationMode())) {
            // A fresh builder keeps only the base client's interceptors. Every other setting, such
            // as the socket factory, the host name verifier and the timeouts, returns to OkHttp's
            // defaults.
            client = new OkHttpClient.Builder();
            base.interceptors().forEach(client::addInterceptor);
            base.networkInterceptors().forEach(client::addNetworkInterceptor);
        }
        if (withToken) {
            // client is built here, before the token interceptor is added. The refresh requests
            // therefore carry no bearer token and cannot loop back into sendWithToken.
            TokenRefreshService refresh = RefreshServiceFactory.create(baseUrl, store, client.build());
            // The interceptor reads the store on each request, so a token saved by the refresh, or
            // by any other code, is used from the next request on.
            client.addInterceptor(chain -> sendWithToken(chain, options.getSerialNumber(), store, refresh));
        }
        // Retrofit asks converter factories in the order they were added, and Gson's accepts any
        // type, so the plain-text factory has to come first.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new PlainTextConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client.build())
                .build();
    }

    private static Response sendWithToken(Interceptor.Chain chain, String alias, KeyValueStore store,
                                          TokenRefreshService refresh) throws IOException {
        // Runs on the thread that executes the call, which is the IO scheduler for these services.
        // The blocking refresh below therefore does not hold the main thread.
        Response response = chain.proceed(withToken(chain.request(), storedAccessToken(store, alias)));
        // Any answer other than 422, including other error statuses, goes back unchanged.
        if (response.code() != TOKEN_INVALID) {
            return response;
        }
        String refreshed;
        try {
            // blockingGet waits for the refresh. Its errors surface as RuntimeExceptions, with
            // checked exceptions wrapped, and the catch below takes them.
            refreshed = refresh.refreshToken(alias).blockingGet().getAccessToken();
        } catch (RuntimeException e) {
            // No refresh token, or the wallbox refused it: the request fails with its own answer.
            return response;
        }
        // Closing the 422 answer frees its connection before the request is sent a second time.
        response.close();
        // The retry's answer is returned as it is, even if it is another 422, so each request is
        // sent at most twice.
        return chain.proceed(withToken(chain.request(), refreshed));
    }

    private static String storedAccessToken(KeyValueStore store, String alias) {
        PrivorioTokens tokens;
        try {
            tokens = store.get(PrivorioTokens.class, alias);
        } catch (RuntimeException e) {
            // None stored (the store throws for a missing key).
            return null;
        }
        // A stored entry without an access token also gives null, and the request then goes out
        // with no Authorization header.
        return tokens == null ? null : tokens.getAccessToken();
    }

    /**
     * header replaces any Authorization header the request already carried.
     */
    private static Request withToken(Request request, String accessToken) {
        return accessToken == null ? request
                : request.newBuilder().header("Authorization", "Bearer " + accessToken).build();
    }
}
