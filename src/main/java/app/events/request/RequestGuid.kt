package app.events.request

/**
 * Wraps a single request guid string and exposes it as a public read-only property.
 */
class RequestGuid constructor(val requestGuid:String) {
}
