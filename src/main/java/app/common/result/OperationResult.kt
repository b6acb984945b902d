/*
 * Result of an operation that has no value: a failure flag, a message and a numeric code, all of
 * which can still be changed after creation.
 */
package app.common.result

/**
 * Succeeds by default. Only createError sets isFailure.
 */
class OperationResult {
    companion object {
        fun create(): OperationResult {
            return OperationResult()
        }

        fun createError(error: String, errorCode: Int = -1): OperationResult {
            return OperationResult().apply {
                isFailure = true
                errorMessage = error
                this.errorCode = errorCode
            }
        }
    }

    /**
     * -1 is the code when none is given.
     */
    var errorCode: Int = -1
    var isFailure = false
    var errorMessage = ""
}
