/*
 * Helpers that convert an Outcome to an OperationResult and run callbacks on success or failure;
 * each returns the same Outcome, so calls can be chained.
 */
package app.common.result

fun <T: Any> Outcome<T>.toOperationResult(): OperationResult {
    return OperationResult().also {
        it.isFailure = isFailure
        it.errorMessage = this.errorMessage
        it.errorCode = this.errorCode
    }
}

/**
 * Because the function is inline, a return inside func leaves the calling function, which is how
 * the store exits early.
 */
inline fun <T: Any> Outcome<T>.ifFailure(func: () -> Unit): Outcome<T> {
    if (!isFailure) return this

    func()
    return this
}

inline fun <T: Any> Outcome<T>.ifSuccess(func: () -> Unit): Outcome<T> {
    if (isFailure) return this

    func()
    return this
}

inline fun <T: Any> Outcome<T>.onSuccessValue(func: (T) -> Unit): Outcome<T> {
    if (isFailure) return this

    func(value)
    return this
}

inline infix fun <T: Any> Outcome<T>.onFailureCode(func: (Int) -> Unit): Outcome<T> {
    if (!isFailure) return this

    func(this.errorCode)
    return this
}

inline infix fun <T: Any> Outcome<T>.onFailureMessage(func: (String) -> Unit): Outcome<T> {
    if (!isFailure) return this

    func(this.errorMessage)
    return this
}
