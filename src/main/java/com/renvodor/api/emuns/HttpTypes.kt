/*
 * Lists the HTTP verbs that RequestSender maps onto OkHttp request builder calls.
 */
package com.renvodor.api.emuns

enum class HttpTypes {
    Get,
    Put,
    Post,
    Patch,
    Delete
}
