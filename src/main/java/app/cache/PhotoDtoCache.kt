package app.cache

import app.common.SafeRunner
import app.common.result.OperationResult
import app.common.result.Outcome
import com.google.gson.Gson
import com.renvodor.api.dtos.UserPhotoDto
import com.renvodor.base.services.FileStorage
import com.renvodor.caching.dataObjects.PhotoGuidToPhotoDtos
import java.io.File

/**
 * Caches photo DTOs by photo guid in one JSON file shared by all users.
 */
class PhotoDtoCache(private val fileService: FileStorage) {

    private val fileName = "PhotoGuidToDtos.txt"

    /**
     * If the file is missing, the read creates it empty and this save goes on with it.
     */
    fun savePhotoDto(photoGuid: String, photoDto: UserPhotoDto): OperationResult {
        val guidToDtos = readPhotoDtos()
        if (guidToDtos.isFailure) {
            return OperationResult.createError(guidToDtos.errorMessage, guidToDtos.errorCode)
        }
        val dtos = guidToDtos.value
        // Replaces any DTO already stored for this guid.
        dtos.list[photoGuid] = photoDto
        return writePhotoDtos(dtos)
    }

    fun loadPhotoDto(photoGuid: String): Outcome<UserPhotoDto> {
        val guidToDtos = readPhotoDtos()
        if (guidToDtos.isFailure) {
            // Only the message is passed on; the error code is dropped.
            return Outcome.failure(guidToDtos.errorMessage)
        }
        val dto = guidToDtos.value.list[photoGuid]
        return if (dto != null) Outcome.success(dto) else Outcome.failure("Dto not found")
    }

    private fun writePhotoDtos(photoGuidToPhotoDtos: PhotoGuidToPhotoDtos): OperationResult
            = fileService.saveToFile(photoGuidToPhotoDtos, fileName)


    /**
     * Reads the whole file on every call; a missing or empty file is written empty and read as
     * empty.
     */
    private fun readPhotoDtos(): Outcome<PhotoGuidToPhotoDtos> {
        val file = File(fileService.application.filesDir, fileName)
        var result: Outcome<PhotoGuidToPhotoDtos> = if (file.exists()) {
            val text = file.readText()
            if (text.isNotEmpty()) {
                SafeRunner.run {
                    Gson().fromJson<PhotoGuidToPhotoDtos?>(text, PhotoDtoMapToken().type)
                }
            } else Outcome.failure("The file does't exist", 23)
        } else Outcome.failure("The file does't exist", 23)

        // Create an empty file when it is missing, and go on with the empty map
        if (result.isFailure && result.errorCode == 23) {
            val emptyResult = PhotoGuidToPhotoDtos(mutableMapOf<String, UserPhotoDto>())
            writePhotoDtos(emptyResult)
            result = Outcome.success(emptyResult)
        }

        return result
    }
}
