package com.garravan.privorio.plugin.services.refresh;

import app.store.KeyValueStore;

import udp.JsonErrorInterceptor;
import udp.PlainTextConverterFactory;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import qe.y_2;

import re.h_2;

import sd.d0_2;
import sd.v_2;
import sd.w_2;
import sd.z_2;

import se.a_2;

public abstract class RefreshServiceFactory {

    public static TokenRefreshService create(v_2 baseUrl, KeyValueStore tokenStore) {
        y_2 retrofit = new y_2.b_2()
                .d(baseUrl)
                .b(new PlainTextConverterFactory())
                .b(a_2.f())
                .a(h_2.d())
                .g(buildHttpClient())
                .e();
        return new TokenRefreshService(retrofit, tokenStore);
    }

    public static z_2 buildHttpClient() {
        z_2.a_2 okHttpClientBuilder = new z_2.a_2();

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

        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            okHttpClientBuilder.M(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]);
            okHttpClientBuilder.K(RefreshServiceFactory::allowAllHosts);
        } catch (Exception e) {
            e.printStackTrace();
        }

        fe.a_2 logging = new fe.a_2();
        logging.d(fe.a_2.a_3.BODY);

        return okHttpClientBuilder
                .a(logging)
                .a(chain -> addJsonAcceptHeader(chain))
                .b(new JsonErrorInterceptor())
                .d();
    }

    private static boolean allowAllHosts(String s, SSLSession sslSession) {
        return true;
    }

    private static d0_2 addJsonAcceptHeader(w_2.a_2 chain) {
        final var request = chain.d().h();
        request.a("Accept", "application/json");
        return chain.b(request.b());
    }
}
