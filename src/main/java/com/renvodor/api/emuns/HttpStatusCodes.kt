/*
 * Pairs three HTTP statuses with their numeric codes, so callers can compare a response against
 * code.
 */
package com.renvodor.api.emuns

/**
 * HTTP status codes the data-access classes compare a response's code with.
 */
enum class HttpStatusCodes(val code: Int) {
    Ok(200),
    NoContent(204),
    NotFound(404)
}
