package app.cache

import app.common.SafeRunner
import app.common.result.OperationResult
import app.common.result.Outcome
import com.google.gson.Gson
import com.renvodor.api.dtos.UserDto
import com.renvodor.base.services.FileStorage
import com.renvodor.base.user.UserInfo
import com.renvodor.caching.dataObjects.UserGuidToUserDto
import com.renvodor.common.converters.toUserInfo
import java.io.File

/**
 * Caches user DTOs by user guid in one JSON file, rewritten whole on every save.
 */
class UserDtoCache(private val fileService: FileStorage) {

    private val fileName = "userGuidToGto.smeet"

    /**
     * A missing file is created empty by the read, and this save goes on with it.
     */
    fun saveUserDto(userGuid: String, userDto: UserDto): OperationResult {
        val guidToDtos = readUserDtos()
        if (guidToDtos.isFailure) {
            return OperationResult.createError(guidToDtos.errorMessage, guidToDtos.errorCode)
        }
        val dtos = guidToDtos.value
        // Overwrites any DTO already stored for this guid.
        dtos.list[userGuid] = userDto
        return writeUserDtos(dtos)
    }

    fun loadUserInfo(userGuid: String): Outcome<UserInfo> {
        val guidToDtos = readUserDtos()
        if (guidToDtos.isFailure) {
            // Only the message is passed on; the error code is dropped.
            return Outcome.failure(guidToDtos.errorMessage)
        }

        val dto = guidToDtos.value.list[userGuid]
        return if (dto != null) {
            Outcome.success(dto.toUserInfo())
        } else {
            Outcome.failure("Dto not found")
        }
    }

    private fun writeUserDtos(userGuidToUserDto: UserGuidToUserDto): OperationResult
            = fileService.saveToFile(userGuidToUserDto, fileName)


    /**
     * Reads the whole file on every call; a missing or empty file is written empty and read as
     * empty.
     */
    private fun readUserDtos(): Outcome<UserGuidToUserDto> {
        val file = File(fileService.application.filesDir, fileName)
        var result: Outcome<UserGuidToUserDto> = if (file.exists()) {
            val text = file.readText()
            if (text.isNotEmpty()) {
                SafeRunner.run {
                    Gson().fromJson<UserGuidToUserDto?>(text, UserDtoMapToken().type)
                }
            } else Outcome.failure("The file does't exist", 23)
        } else Outcome.failure("The file does't exist", 23)

        // Create an empty file when it is missing, and go on with the empty map
        if (result.isFailure && result.errorCode == 23) {
            val emptyResult = UserGuidToUserDto(mutableMapOf<String, UserDto>())
            writeUserDtos(emptyResult)
            result = Outcome.success(emptyResult)
        }

        return result
    }
}
