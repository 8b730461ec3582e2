package com.garravan.privorio.legacyupdate.plugin.service;

import com.garravan.privorio.legacyupdate.plugin.model.ChangePasswordBody;
import com.garravan.privorio.legacyupdate.plugin.model.ChangePasswordInput;
import com.garravan.privorio.legacyupdate.plugin.model.InstallOptions;
import com.garravan.privorio.legacyupdate.plugin.model.LoginOptions;
import com.garravan.privorio.legacyupdate.plugin.model.RestApiOptions;
import com.garravan.privorio.legacyupdate.plugin.model.StatusOptions;
import com.garravan.privorio.legacyupdate.plugin.model.UpdateStatusBody;

import kotlin.coroutines.Continuation;

import qe.x_2;

import sd.e0_2;

import te.f_2;
import te.i_2;
import te.l_2;
import te.o_2;
import te.q_2;
import te.y_2;

/**
 * Seen from Java, each method is a Kotlin suspend function: the result comes through the
 * Continuation, and the Object return may be a suspension marker.
 */
interface LegacyUpdateService {

    /**
     * Same path and Cookie header as fetchIndexPageWithCookie; the two differ only in name.
     */
    @f_2("index.php")
    Object fetchIndexPage(@i_2("Cookie") String cookie, Continuation<? super x_2<e0_2>> continuation);

    @f_2("index.php")
    Object fetchIndexPageWithCookie(@i_2("Cookie") String cookie, Continuation<? super x_2<e0_2>> continuation);

    @f_2("js/webui.js.php")
    Object fetchWebUiScript(Continuation<? super x_2<e0_2>> continuation);

    /**
     * login, changePassword, fetchUpdateStatus, callRestApi and installUpdate all post to ajax.php
     * and differ only in body type.
     */
    @o_2("ajax.php")
    Object login(@i_2("Cookie") String cookie, @te.a_2 LoginOptions loginOptions, Continuation<? super x_2<e0_2>> continuation);

    /**
     * Decoded straight into a body model rather than a raw response.
     */
    @o_2("ajax.php")
    Object changePassword(@i_2("Cookie") String cookie, @te.a_2 ChangePasswordInput changePasswordInput, Continuation<? super ChangePasswordBody> continuation);

    @o_2("ajax.php")
    Object fetchUpdateStatus(@i_2("Cookie") String cookie, @te.a_2 StatusOptions statusOptions, Continuation<? super UpdateStatusBody> continuation);

    @o_2("ajax.php")
    Object callRestApi(@i_2("Cookie") String cookie, @te.a_2 RestApiOptions restApiOptions, Continuation<? super e0_2> continuation);

    @f_2("control.php")
    Object fetchControlPage(@i_2("Cookie") String cookie, Continuation<? super e0_2> continuation);

    @o_2("ajax.php")
    Object installUpdate(@i_2("Cookie") String cookie, @te.a_2 InstallOptions installOptions, Continuation<? super e0_2> continuation);

    /**
     * Firmware and bootloader parts go in one upload request.
     */
    @o_2("uploadupdate.php")
    @l_2
    Object uploadUpdate(@i_2("Cookie") String cookie, @q_2 sd.y_2.c_2 firmwareUpdate, @q_2 sd.y_2.c_2 bootloaderUpdate, Continuation<? super e0_2> continuation);

    /**
     * No fixed path and no Cookie header; the full URL is given on each call.
     */
    @f_2
    Object fetchUrl(@y_2 String url, Continuation<? super x_2<e0_2>> continuation);

}
