/*
 * Keeps one dialog preview per chat partner as a JSON list in a file in the app's files directory,
 * with the current user's guid in the file name. saveDialog reads the whole list through
 * loadDialogs, then either replaces the matching entry or appends a new one, and writes the full
 * list back through FileStorage. loadDialogs parses the file with Gson and turns each DTO into a
 * Dialog. A missing or empty file comes back as failure code 23, and saveDialog treats that as an
 * empty list.
 */
package app.cache

import app.common.SafeRunner
import app.common.result.OperationResult
import app.common.result.Outcome
import com.google.gson.Gson
import com.renvodor.api.dtos.DialogDto
import com.renvodor.base.services.FileStorage
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.converters.toDialog
import com.renvodor.common.converters.toDialogDto
import com.renvodor.dialogues.dataObjects.Dialog
import java.io.File

class DialogCache(private val fileService: FileStorage) {
    /**
     * The guid is read once, when the cache is built, so a later change of the current user is not
     * picked up by this instance.
     */
    private val fileName = "DialoguesPreviews${UserInfoHolder.INSTANCE.guid}.txt"

    fun saveDialog(dialog: Dialog): OperationResult {
        // A preview holds exactly one message, so both an empty list and a longer list are
        // rejected before any file access.
        if (dialog.messages.size != 1) {
            return OperationResult.createError("Should only be one message in the list, not " + dialog.messages.size)
        }
        val newDialogDto = dialog.toDialogDto()

        val loadedPreviews = loadDialogs()
        if (loadedPreviews.isFailure && loadedPreviews.errorCode != 23) {
            return OperationResult.createError(loadedPreviews.errorMessage, loadedPreviews.errorCode)
        }
        // Error code 23 means the file does not exist yet, so start a new list
        if (loadedPreviews.isFailure && loadedPreviews.errorCode == 23) {
            return fileService.saveToFile(mutableListOf(newDialogDto), fileName)
        }

        val previews = loadedPreviews.value
            .map { it.toDialogDto() }
            .toMutableList()

        // Partners are matched by guid, and with the safe calls two null guids also count as a
        // match.
        val existingPreview = previews.firstOrNull { it.dialogWithUser?.guid == newDialogDto.dialogWithUser?.guid }
        if (existingPreview == null) {
            previews.add(newDialogDto)
        } else {
            existingPreview.dialogWithUser = newDialogDto.dialogWithUser
            existingPreview.message = newDialogDto.message
        }

        return fileService.saveToFile(previews, fileName)
    }

    fun loadDialogs(): Outcome<MutableList<Dialog>> {
        val file = File(fileService.application.filesDir, fileName)
        val dialogsResult: Outcome<List<DialogDto>> = if (file.exists()) {
            val text = file.readText()
            if (text.isNotEmpty()) {
                SafeRunner.run {
                    Gson().fromJson<List<DialogDto>?>(text, DialogListToken().type)
                }
            } else Outcome.failure("The file does't exist", 23)
        } else Outcome.failure("The file does't exist", 23)

        if (dialogsResult.isFailure) {
            return Outcome.failure(dialogsResult.errorMessage, dialogsResult.errorCode)
        }

        return SafeRunner.run {
            dialogsResult.value
                .map { it.toDialog() }
                .toMutableList()
        }
    }
}
