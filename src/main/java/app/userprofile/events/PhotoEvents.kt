/*
 * Declares a class that holds no fields, methods or state.
 */
package app.userprofile.events

class PhotoEvents {

}
