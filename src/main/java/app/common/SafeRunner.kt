package app.common

import android.os.Handler
import android.os.Looper
import app.common.result.Outcome

class SafeRunner {
    companion object{
        /**
         * Any Exception turns into a failure, and so does a func that returns null.
         */
        fun <R: Any> run(func: () -> R?): Outcome<R> {
            return try {
                func()?.let { Outcome.success(it) } ?: Outcome.failure("The result is null")
            } catch (e: Exception) {
                Logger.log("Something went wrong: ${e.message}")
                Outcome.failure("Something went wrong: ${e.message}")
            }
        }

        fun runOnMainThread(func: () -> Unit) {
            Handler(Looper.getMainLooper()).post { run(func) }
        }
    }
}
