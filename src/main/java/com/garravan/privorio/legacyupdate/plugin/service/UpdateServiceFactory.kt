/*
 * Builds a Retrofit update API service for one host and keeps it cached, with every service
 * sharing one lazily created OkHttp client. getServiceForHost reuses the cached service while the
 * host is unchanged and otherwise builds a new Retrofit with lenient Gson parsing. The client adds
 * a JSON Accept header to each request and rewrites a stale-if-error Cache-Control directive on
 * network responses into max-age.
 */
package com.garravan.privorio.legacyupdate.plugin.service

import com.google.gson.GsonBuilder
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object UpdateServiceFactory {

    /**
     * The client is built on first access by HttpClientFactory.invoke, and every Retrofit built
     * afterwards reuses that one instance.
     */
    private val clientLazy = lazy(HttpClientFactory)
    /**
     * Only one service is held: asking for a different host replaces it and drops the old one.
     */
    private var cachedService: UpdateApiService? = null

    private fun buildRetrofit(host: String): Retrofit {
        // toHttpUrl throws IllegalArgumentException when host is not a well-formed http or https
        // URL.
        val baseUrl: HttpUrl = host.toHttpUrl()
        val gson = GsonBuilder().setLenient().create()

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(httpClient)
            .build()
    }

    private val httpClient: OkHttpClient
        get() = clientLazy.value

    fun getServiceForHost(host: String): UpdateApiService {
        // For example, two calls with the same host string return the same service, while a
        // different host rebuilds Retrofit.
        if (cachedService != null && cachedService!!.host == host) {
            return cachedService!!
        } else {
            cachedService = UpdateApiService.create(host, buildRetrofit(host))
            return cachedService!!
        }
    }

    internal object HttpClientFactory : () -> OkHttpClient {
        override fun invoke(): OkHttpClient {
            return OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val request = chain.request().newBuilder()
                    // This is an application interceptor, so the header is added once per call,
                    // before any redirects or retries.
                    request.addHeader("Accept", "application/json")
                    chain.proceed(request.build())
                }
                .addNetworkInterceptor(CacheControlInterceptor())
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build()
        }

        // Replaces a "stale-if-error" Cache-Control directive with an equivalent "max-age".
        class CacheControlInterceptor : Interceptor {
            /**
             * It is registered as a network interceptor, so it sees each response from the network
             * before OkHttp's cache handles it.
             */
            override fun intercept(chain: Interceptor.Chain): Response {
                var response = chain.proceed(chain.request())

                val cacheControl = response.header("Cache-Control")

                if (cacheControl != null) {
                    val cacheControlToken = cacheControl.split(",")

                    for (token in cacheControlToken) {
                        val res = token.trim().split("=")

                        // The size check skips bare tokens and values with extra '='. For example,
                        // "public, max-age=60, stale-if-error=3600" becomes "max-age=3600", and
                        // the other directives are dropped.
                        if (res[0].equals("stale-if-error", true) && res.size == 2) {
                            val newValue = res[1].trim()

                            response = response.newBuilder()
                                .header("Cache-Control", "max-age=$newValue")
                                .build()

                            return response
                        }
                    }
                }

                return response
            }
        }
    }
}
