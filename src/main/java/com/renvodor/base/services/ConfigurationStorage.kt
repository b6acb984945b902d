/*
 * Saves a Configurations object through FileStorage to a fixed file in the app's files directory
 * and reads it back with Gson, reporting a missing, empty or unparsable file as a failed Outcome.
 */
package com.renvodor.base.services

import app.common.result.OperationResult
import app.common.result.Outcome
import com.google.gson.Gson
import com.renvodor.base.dataObjects.Configurations
import java.io.File
import java.net.SocketTimeoutException

class ConfigurationStorage(private val fileService: FileStorage) {
    private val fileName = "SmeetConfig.txt"

    fun saveConfigurations(config: Configurations): OperationResult {
        return fileService.saveToFile(config, fileName)
    }

    fun loadConfigurations(): Outcome<Configurations> {
        // This must resolve to the same path saveToFile writes, so both use filesDir and the same
        // file name.
        val file = File(fileService.application.filesDir, fileName)

        if (!file.exists()) {
            return Outcome.failure("The file does't exist", 23)
        }

        val fileContents = file.readText()

        // An empty file is treated like a missing one, with the same message and code 23.
        if (fileContents.isEmpty()) {
            return Outcome.failure("The file does't exist", 23)
        }

        return try {
            val configurations = Gson().fromJson<Configurations>(fileContents, ConfigurationsTypeToken().type)
            Outcome.success(configurations)
        } catch (e: Exception) {
            // Only a SocketTimeoutException maps to code 24; any other parse failure gets -1.
            Outcome.failure("Something went wrong: " + e.message, if (e is SocketTimeoutException) 24 else -1)
        }
    }
}
