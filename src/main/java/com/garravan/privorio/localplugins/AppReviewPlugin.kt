package com.garravan.privorio.localplugins

import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import review.ReviewEvent
import review.ReviewManager

/**
 * Exposed to the web layer as "AppReview"; requestReview passes the review event by name.
 */
@CapacitorPlugin(name = "AppReview")
class AppReviewPlugin : Plugin() {

    private lateinit var reviewManager: ReviewManager

    /**
     * Capacitor calls load before any plugin method, so reviewManager is set before requestReview
     * uses it.
     */
    override fun load() {
        super.load()
        reviewManager = ReviewManager(context, activity)
    }

    /**
     * "event" must exactly match a ReviewEvent constant name; a missing or unknown name makes
     * valueOf throw before launch.
     */
    @PluginMethod()
    fun requestReview(call: PluginCall) {
        // Extract the event parameter from the call
        val eventName = call.getString("event")

        // Convert the event name to a ReviewEvent enum
        val reviewEvent = ReviewEvent.valueOf(eventName ?: "")

        reviewManager.launch(reviewEvent)

        // Resolve the call
        call.resolve()
    }
}
