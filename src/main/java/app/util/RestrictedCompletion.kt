package app.util

import coroutineimpl.BaseContinuation
import coroutines.Continuation
import coroutines.CoroutineContext
import coroutines.EmptyCoroutineContext

/** Completes a restricted coroutine, which runs in the empty context. */
class RestrictedCompletion(completion: Continuation) : BaseContinuation(completion) {
    override val context: CoroutineContext
        get() = EmptyCoroutineContext.INSTANCE
}
