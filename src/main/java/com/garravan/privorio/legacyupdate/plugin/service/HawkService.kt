/*
 * Stores the session id and CSRF token in Hawk's persistent key-value storage under fixed keys.
 * The getters return null when a key is absent, while the require variants throw instead. init
 * must run before any other call.
 */
package com.garravan.privorio.legacyupdate.plugin.service

import android.content.Context
import com.orhanobut.hawk.Hawk

object HawkService {

    fun init(context: Context) = Hawk.init(context).build()

    val sessionId: String?
        get() = Hawk.get("SESSION_ID")

    val csrfToken: String?
        get() = Hawk.get("CSRF_TOKEN")

    fun setSessionId(newSessionId: String) = Hawk.put("SESSION_ID", newSessionId)

    fun setCsrfToken(csrfToken: String?) = Hawk.put("CSRF_TOKEN", csrfToken)

    fun requireSessionId(): String = sessionId ?: throw NullPointerException("HawkService.getSessionId returned NullPointer")

    fun requireCsrfToken(): String = csrfToken ?: throw NullPointerException("HawkService.getSessionId returned NullPointer")

}
