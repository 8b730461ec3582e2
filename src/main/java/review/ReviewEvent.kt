/*
 * ReviewManager.launch takes one, using its name only in a warning log.
 */
package review

/**
 * The moments at which the web layer asks for an in-app review, sent by name.
 */
enum class ReviewEvent {
    UPDATE_COMPLETED,
    WALLBOX_CONFIGURED,
}
