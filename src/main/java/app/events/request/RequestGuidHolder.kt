package app.events.request

/**
 * Wraps a request guid as a private read-only value, so outside code cannot read it back.
 */
class RequestGuidHolder constructor(private val requestGuid:String) {
}
