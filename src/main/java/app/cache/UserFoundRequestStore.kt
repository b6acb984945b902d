/*
 * Keeps a per-user list of found-user requests as JSON in the app's files directory, with each
 * request paired with its user. Both public methods read through readUserFoundRequests. That
 * method parses the file and, when the file is missing or empty, has writeUserFoundRequests store
 * an empty list and then parses again. saveUserFoundRequest replaces or appends one pair and
 * writes the whole list back. loadUserFoundRequests converts the stored DTO pairs to domain
 * objects. Failures are passed on as Outcome or OperationResult values that carry a message and a
 * code.
 */
package app.cache

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvodor.api.dtos.UserDto
import com.renvodor.api.dtos.UserFoundRequestDto
import com.renvodor.base.services.FileStorage
import com.renvodor.base.user.UserInfo
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.converters.toUserDto
import com.renvodor.common.converters.toUserFoundRequest
import com.renvodor.common.converters.toUserFoundRequestDto
import com.renvodor.common.converters.toUserInfo
import com.renvodor.userEvents.dataObjects.UserFoundRequest
import app.common.result.OperationResult
import app.common.result.Outcome
import app.common.result.ifFailure
import app.common.result.toOperationResult
import java.io.File
import java.net.SocketTimeoutException

class UserFoundRequestStore(private val fileService: FileStorage) {
    /**
     * The guid is read once, when the store is built, so an instance keeps using the file of the
     * user who was current at that time.
     */
    private val fileName = "UserFoundRequests${UserInfoHolder.INSTANCE.guid}.txt"

    private fun readUserFoundRequests(): Outcome<MutableList<Pair<UserFoundRequestDto, UserDto>>> {
        val file = File(fileService.application.filesDir, fileName)
        val result: Outcome<MutableList<Pair<UserFoundRequestDto, UserDto>>> = if(file.exists()) {
            val text = file.readText()
            if(text.isNotEmpty()) {
                try{
                    // The TypeToken keeps the generic list and Pair types so Gson can build them;
                    // any parse exception becomes a failure with code -1, or 24 for
                    // SocketTimeoutException.
                    Outcome.success(Gson().fromJson<MutableList<Pair<UserFoundRequestDto, UserDto>>>(text,
                        object : TypeToken<MutableList<Pair<UserFoundRequestDto, UserDto>>>() {}.type))
                } catch (e: Exception) {
                    Outcome.failure("Something went wrong: ${e.message}",
                        if(e is SocketTimeoutException) 24 else -1)
                }
            } else {
                // An empty file gets the same code 23 as a missing one, so both take the rewrite
                // path below.
                Outcome.failure(error = "The file does't exist", errorCode = 23)
            }
        } else {
            Outcome.failure(error = "The file does't exist", errorCode = 23)
        }

        // Error code 23 means the cache file is missing or empty: write an empty list and read it back
        if(result.isFailure && result.errorCode == 23){
            writeUserFoundRequests(listOf())
            val file =  File(fileService.application.filesDir, fileName)
            if(file.exists()) {
                val text = file.readText()
                if(text.isNotEmpty()) {
                    return try {
                        Outcome.success(Gson().fromJson<MutableList<Pair<UserFoundRequestDto, UserDto>>>(text,
                            object : TypeToken<MutableList<Pair<UserFoundRequestDto, UserDto>>>() {}.type))
                    } catch (e: Exception) {
                        Outcome.failure("Something went wrong: ${e.message}",
                            if(e is SocketTimeoutException) 24 else -1)
                    }
                }
            }
            // Reached when the rewritten file is still missing or empty; this is the only place
            // code 23 leaves this method.
            return Outcome.failure(error = "The file does't exist", errorCode = 23)
        }
        return result
    }

    fun saveUserFoundRequest(request: UserFoundRequest, userInfo: UserInfo): OperationResult {
        val newUserFoundRequestPair = Pair(request.toUserFoundRequestDto(), userInfo.toUserDto())

        // A read failure is returned with its message and code unchanged, and nothing is written.
        val userFoundRequestPairs = readUserFoundRequests()
        userFoundRequestPairs.ifFailure {
            return userFoundRequestPairs.toOperationResult()
        }

        val items = userFoundRequestPairs.value
        // Upsert by guid: only the first entry with the same guid is removed and the new pair goes
        // at the end, so saving B' into [A, B, C] gives [A, C, B'].
        val index = items.indexOfFirst { item -> item.first.guid == request.guid }
        if(index != -1) {
            items.removeAt(index)
        }
        items.add(newUserFoundRequestPair)
        return writeUserFoundRequests(items)
    }

    fun loadUserFoundRequests(): Outcome<List<Pair<UserFoundRequest, UserInfo>>> {
        val userFoundRequestPairs = readUserFoundRequests()
        userFoundRequestPairs.ifFailure {
            return Outcome.failure(userFoundRequestPairs.errorMessage, userFoundRequestPairs.errorCode)
        }

        val entities = userFoundRequestPairs.value
        return try {
            // Exceptions from the converters become failures in the same way as parse errors.
            Outcome.success(entities.map { Pair(it.first.toUserFoundRequest(), it.second.toUserInfo()) }.toList())
        } catch (e: Exception) {
            Outcome.failure("Something went wrong: ${e.message}",
                if(e is SocketTimeoutException) 24 else -1)
        }
    }

    private fun writeUserFoundRequests(userFoundRequestPairs: List<Pair<UserFoundRequestDto, UserDto>>): OperationResult {
        return fileService.saveToFile(userFoundRequestPairs, fileName)
    }
}
