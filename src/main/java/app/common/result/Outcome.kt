/*
 * Carries either a value or a failure flag with a message and a code; success is the default state
 * of the flag.
 */
package app.common.result

class Outcome<T: Any> {
    companion object {
        fun <T: Any> success(value: T): Outcome<T> {
            return Outcome<T>().also { it.value = value }
        }

        fun <T: Any> failureWithCode(errorCode: Int = -1): Outcome<T> {
            return Outcome<T>().apply {
                isFailure = true
                this.errorCode = errorCode
            }
        }

        fun <T: Any> failure(error: String, errorCode: Int = -1): Outcome<T> {
            return failureWithCode<T>().apply {
                errorMessage = error
                this.errorCode = errorCode
            }
        }
    }

    /**
     * Left unset on failure, so reading it after a failure throws
     * UninitializedPropertyAccessException; check isFailure first.
     */
    lateinit var value: T
    var errorCode: Int = -1
    var isFailure = false
    var errorMessage = ""
}
