/*
 * Serializes any object to JSON with Gson and writes it to a named file in the app's files
 * directory, creating the file first if needed.
 */
package com.renvodor.base.services

import android.app.Application
import app.common.result.OperationResult
import com.google.gson.Gson
import java.io.File

class FileStorage(val application: Application) {
    fun saveToFile(thingToSave: Any, filename: String): OperationResult {
        val file = File(application.filesDir, filename)

        if (!file.exists()) {
            val created = file.createNewFile()

            if (!created) {
                return OperationResult.createError("Could not create a file")
            }
        }

        val serialized = Gson().toJson(thingToSave)
        // writeText replaces the whole contents, so each save overwrites the previous one.
        file.writeText(serialized)

        return OperationResult.create()
    }
}
