/*
 * Wraps a single read-only string; as a data class, instances compare by value.
 */
package com.renvodor.api.dtos

data class Base64Dto(
        val Bytes64String: String
)
