package coroutineimpl

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** A BaseContinuation with its own context, which caches its intercepted form. */
open class ContinuationImpl(completion: Continuation<Any?>?, override val context: CoroutineContext) :
    BaseContinuation(completion) {
    var intercepted: Continuation<Any?>? = null
}
