package app.events.request

/**
 * Carries no state: the constructor takes no arguments and the class has no members.
 */
class EmptyHolder constructor() {
}
