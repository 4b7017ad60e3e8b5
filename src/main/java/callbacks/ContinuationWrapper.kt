package callbacks

import continuations.ContinuationCallback

/** The handler that a ContinuationHost calls; it hands the call on to the callback. */
class ContinuationWrapper(private val callback: ContinuationCallback) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        callback(cause)
    }
}
