package app.util

import coroutineimpl.BaseContinuation
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** Completes a restricted coroutine, which runs in the empty context. */
class RestrictedCompletion(completion: Continuation<Any?>) : BaseContinuation(completion) {
    override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
