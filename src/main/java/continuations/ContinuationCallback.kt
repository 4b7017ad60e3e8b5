package continuations

/** Called with the cause when a continuation ends, or null. */
typealias ContinuationCallback = (Throwable?) -> Unit
