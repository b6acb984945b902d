/*
 * Stores one UserConfig per user guid as a JSON list in a single file in the app's files
 * directory. saveUserConfig builds a new entry, reads the full list, copies in the stored values
 * of any fields the caller left null, removes the old entry and writes the whole list back.
 * loadUserConfig reads the list and returns the first entry whose user guid matches. A missing or
 * empty file is first written as an empty list and then read a second time.
 */
package app.cache

import app.common.SafeRunner
import app.common.result.OperationResult
import app.common.result.Outcome
import app.common.result.toOperationResult
import com.google.gson.Gson
import com.renvodor.api.dtos.LatLngBoundsDto
import com.renvodor.base.services.FileStorage
import com.renvodor.base.user.UserInfo
import com.renvodor.caching.dataObjects.UserConfig
import com.renvodor.common.converters.toUserDto
import java.io.File
import java.util.UUID

class UserConfigCache(private val fileService: FileStorage) {

    private val fileName = "UserConfig.txt"

    fun saveUserConfig(userInfo: UserInfo, isLoggedIn: Boolean? = null, bounds: LatLngBoundsDto? = null, tutorialShown: Boolean? = null): OperationResult {
        // Every save makes a new random guid, so an entry's own guid changes each time it is
        // rewritten; both save and load find entries by userDto.guid instead.
        val randomId = UUID.randomUUID().toString()
        // A null isLoggedIn means true for a new user but keeps the stored value for a known one;
        // null bounds and a null tutorialShown also keep the stored values.
        val userConfig = UserConfig(
            guid = randomId,
            userDto = userInfo.toUserDto(),
            isLoggedIn = isLoggedIn ?: true,
            lastViewedBounds = bounds
        ).also { it.tutorialShown = tutorialShown ?: false }

        val savedConfigs = readUserConfigs()
        if (savedConfigs.isFailure) {
            return savedConfigs.toOperationResult()
        }

        val savedConfigsList = savedConfigs.value
        // Example: with stored configs for users A and B, saving for B with only bounds given
        // keeps B's isLoggedIn and tutorialShown values. B's old entry is then removed and the new
        // one appended, so B moves to the end of the list.
        val existingConfigIndex = savedConfigsList.indexOfFirst { it.userDto.guid == userInfo.guid }
        if (existingConfigIndex != -1) {
            val existingConfig = savedConfigsList[existingConfigIndex]
            if (isLoggedIn == null) userConfig.isLoggedIn = existingConfig.isLoggedIn
            if (bounds == null) userConfig.lastViewedBounds = existingConfig.lastViewedBounds
            if (tutorialShown == null) userConfig.tutorialShown = existingConfig.tutorialShown
            savedConfigsList.removeAt(existingConfigIndex)
        }

        savedConfigsList.add(userConfig)

        return writeUserConfigs(savedConfigsList)
    }

    fun loadUserConfig(userGuid: String): Outcome<UserConfig> {
        val savedConfigs = readUserConfigs()
        if (savedConfigs.isFailure) {
            // Only the message is passed on, and the error code of the read is dropped.
            return Outcome.failure(savedConfigs.errorMessage)
        }

        val userConfig = savedConfigs.value.firstOrNull { it.userDto.guid == userGuid }
        return if (userConfig != null) {
            Outcome.success(userConfig)
        } else {
            Outcome.failure("No config found")
        }
    }

    private fun writeUserConfigs(userConfigs: List<UserConfig>): OperationResult = fileService.saveToFile(userConfigs, fileName)

    private fun readUserConfigs(): Outcome<MutableList<UserConfig>> {
        val file = File(fileService.application.filesDir, fileName)
        var result: Outcome<MutableList<UserConfig>> = if (file.exists()) {
            val text = file.readText()
            if (text.isNotEmpty()) {
                SafeRunner.run {
                    Gson().fromJson<MutableList<UserConfig>?>(text, UserConfigListToken().type)
                }
            } else Outcome.failure("The file does't exist", 23)
        } else Outcome.failure("The file does't exist", 23)

        // Error code 23 means the file is missing: create it empty and read it again
        if (result.isFailure && result.errorCode == 23) {
            // The second read parses whatever saveToFile wrote for an empty list; if the file is
            // still missing or empty, the code 23 failure is returned to the caller.
            val emptyList = emptyList<UserConfig>()
            writeUserConfigs(emptyList)
            val secondTry = File(fileService.application.filesDir, fileName)
            result = if (secondTry.exists()) {
                val fallbackFileContent = secondTry.readText()
                if (fallbackFileContent.isNotEmpty()) {
                    SafeRunner.run {
                        Gson().fromJson<MutableList<UserConfig>?>(fallbackFileContent, UserConfigFallbackToken().type)
                    }
                } else Outcome.failure("The file does't exist", 23)
            } else Outcome.failure("The file does't exist", 23)
        }

        return result
    }
}
