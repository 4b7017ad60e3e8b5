package coroutineimpl

import coroutines.Continuation
import coroutines.CoroutineContext

/** A BaseContinuation with its own context, which caches its intercepted form. */
open class ContinuationImpl(completion: Continuation?, override val context: CoroutineContext) :
    BaseContinuation(completion) {
    var intercepted: Continuation? = null
}
