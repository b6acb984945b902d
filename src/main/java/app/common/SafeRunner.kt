package app.common

class SafeRunner {
    companion object{
        /**
         * Any Exception turns into null, so a func that returns null looks the same as a failure.
         */
        fun <R> run(func: () -> R): R? {
            return try {
                func()
            } catch (e: Exception) {
                Logger.log("Something went wrong: ${e.message}")
                null
            }
        }
    }
}
