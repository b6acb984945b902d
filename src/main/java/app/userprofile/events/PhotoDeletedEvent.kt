/*
 * Carries the guid of a deleted photo to EventBus subscribers.
 */
package app.userprofile.events

class PhotoDeletedEvent(val photoGuid: String)
