/*
 * Retrofit declarations for the wallbox's legacy web interface: its pages and script, the ajax.php
 * actions and the update upload. No session state is kept here. Each call that needs a session is
 * handed the Cookie header string, and Retrofit sends no Cookie header for a null cookie. Methods
 * that return Response give the caller the status and headers even for error codes. Methods that
 * return a body type give only the converted body, and they throw on a non-2xx status.
 */
package com.garravan.privorio.legacyupdate.plugin.service

import com.garravan.privorio.legacyupdate.plugin.model.ChangePasswordBody
import com.garravan.privorio.legacyupdate.plugin.model.ChangePasswordInput
import com.garravan.privorio.legacyupdate.plugin.model.InstallOptions
import com.garravan.privorio.legacyupdate.plugin.model.LoginOptions
import com.garravan.privorio.legacyupdate.plugin.model.RestApiOptions
import com.garravan.privorio.legacyupdate.plugin.model.StatusOptions
import com.garravan.privorio.legacyupdate.plugin.model.UpdateStatusBody

import retrofit2.Response

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

/**
 * Seen from Java, each method is a Kotlin suspend function: the result comes through the
 * Continuation, and the Object return may be a suspension marker.
 */
internal interface LegacyUpdateService {

    /**
     * Same path and Cookie header as fetchIndexPageWithCookie; the two differ only in name.
     */
    @GET("index.php")
    suspend fun fetchIndexPage(@Header("Cookie") cookie: String?): Response<ResponseBody>

    @GET("index.php")
    suspend fun fetchIndexPageWithCookie(@Header("Cookie") cookie: String?): Response<ResponseBody>

    /**
     * Sends no Cookie header, unlike the page fetches around it.
     */
    @GET("js/webui.js.php")
    suspend fun fetchWebUiScript(): Response<ResponseBody>

    /**
     * login, changePassword, fetchUpdateStatus, callRestApi and installUpdate all post to ajax.php
     * and differ only in body type.
     */
    @POST("ajax.php")
    suspend fun login(@Header("Cookie") cookie: String?, @retrofit2.http.Body loginOptions: LoginOptions): Response<ResponseBody>

    /**
     * Decoded straight into a body model rather than a raw response.
     */
    @POST("ajax.php")
    suspend fun changePassword(@Header("Cookie") cookie: String?, @retrofit2.http.Body changePasswordInput: ChangePasswordInput): ChangePasswordBody

    /**
     * The reply is converted into UpdateStatusBody, so a caller that polls the update gets fields
     * rather than raw text.
     */
    @POST("ajax.php")
    suspend fun fetchUpdateStatus(@Header("Cookie") cookie: String?, @retrofit2.http.Body statusOptions: StatusOptions): UpdateStatusBody

    /**
     * Returns the body unconverted; the caller reads it and must close it.
     */
    @POST("ajax.php")
    suspend fun callRestApi(@Header("Cookie") cookie: String?, @retrofit2.http.Body restApiOptions: RestApiOptions): ResponseBody

    @GET("control.php")
    suspend fun fetchControlPage(@Header("Cookie") cookie: String?): ResponseBody

    /**
     * Uses the same ajax.php endpoint, and the reply body comes back unconverted for the caller to
     * read.
     */
    @POST("ajax.php")
    suspend fun installUpdate(@Header("Cookie") cookie: String?, @retrofit2.http.Body installOptions: InstallOptions): ResponseBody

    /**
     * The upload progress field and the update file go in one upload request.
     */
    @POST("uploadupdate.php")
    @Multipart
    suspend fun uploadUpdate(@Header("Cookie") cookie: String?, @Part uploadProgress: okhttp3.MultipartBody.Part, @Part updateFile: okhttp3.MultipartBody.Part): ResponseBody

    /**
     * No fixed path and no Cookie header; the full URL is given on each call.
     */
    @GET
    suspend fun fetchUrl(@Url url: String): Response<ResponseBody>

}
