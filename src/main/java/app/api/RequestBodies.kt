/*
 * Turns any object into an OkHttp JSON request body using the Gson from createGson; the byte
 * variant first Base64-encodes the bytes with Android's default flags and sends them wrapped in a
 * Base64Dto.
 */
package app.api

import android.util.Base64
import app.common.createGson
import com.renvodor.api.dtos.Base64Dto
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class RequestBodies {
    companion object RequestBodyFactory {

        fun toJsonBody(thing: Any) = createGson().toJson(thing)
            .let {
                it.toRequestBody("application/json; charset=utf-8".toMediaType())
            }

        fun toBase64Body(bytes: ByteArray) = createGson()
            .toJson(Base64Dto(Base64.encodeToString(bytes, Base64.DEFAULT)))
            .let { it.toRequestBody("application/json; charset=utf-8".toMediaType()) }
    }
}
