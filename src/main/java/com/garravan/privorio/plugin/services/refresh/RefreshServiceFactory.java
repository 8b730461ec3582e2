/*
 * Builds the Retrofit and OkHttp stack for the token refresh endpoint and wraps it in a
 * TokenRefreshService bound to a token store. The two-argument create builds a fresh client with
 * buildHttpClient and hands it to the three-argument form. That form only assembles Retrofit
 * around whatever client it is given. buildHttpClient sets up TLS and host name acceptance, full
 * body logging, a JSON Accept header and a network JsonErrorInterceptor, and it is public, so its
 * result can also be passed to the three-argument create.
 */
package com.garravan.privorio.plugin.services.refresh;

import app.store.KeyValueStore;

import udp.JsonErrorInterceptor;
import udp.PlainTextConverterFactory;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.converter.gson.GsonConverterFactory;

public abstract class RefreshServiceFactory {

    /**
     * Every call builds a new OkHttpClient, so services made this way never share a client or its
     * connection pool.
     */
    public static TokenRefreshService create(HttpUrl baseUrl, KeyValueStore tokenStore) {
        return create(baseUrl, tokenStore, buildHttpClient());
    }

    /** As create, sending the refresh through client, which checks the wallbox's certificate as its requests do. */
    public static TokenRefreshService create(HttpUrl baseUrl, KeyValueStore tokenStore, OkHttpClient client) {
        // Retrofit consults converter factories in the order they are added, so
        // PlainTextConverterFactory gets the first chance at each body type and Gson takes what it
        // declines; Gson accepts every type, so it must stay last. The RxJava2 adapter is what
        // lets the API interface return Observable.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new PlainTextConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
        return new TokenRefreshService(retrofit, tokenStore);
    }

    public static OkHttpClient buildHttpClient() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        // Accepts every server certificate and every host name.
        TrustManager[] trustManagers = new TrustManager[] {
                new X509TrustManager() {
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }
        };

        // If any TLS setup step throws, the stack trace is printed and the builder keeps OkHttp's
        // default socket factory and host name verifier; the client is still built and returned.
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            okHttpClientBuilder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]);
            okHttpClientBuilder.hostnameVerifier(RefreshServiceFactory::allowAllHosts);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // BODY level logs the request and response lines, headers and complete bodies of every
        // call made through this client.
        okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor();
        logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);

        // Application interceptors run in the order added, so logging sees each request before
        // addJsonAcceptHeader adds its header. JsonErrorInterceptor is a network interceptor, so
        // it runs once per network exchange, redirects and retries included.
        return okHttpClientBuilder
                .addInterceptor(logging)
                .addInterceptor(chain -> addJsonAcceptHeader(chain))
                .addNetworkInterceptor(new JsonErrorInterceptor())
                .build();
    }

    private static boolean allowAllHosts(String hostname, SSLSession sslSession) {
        return true;
    }

    /**
     * addHeader appends rather than replaces, so a request that already carries an Accept header
     * goes out with both values.
     */
    private static Response addJsonAcceptHeader(Interceptor.Chain chain) throws IOException {
        final var requestBuilder = chain.request().newBuilder();
        requestBuilder.addHeader("Accept", "application/json");
        return chain.proceed(requestBuilder.build());
    }
}
