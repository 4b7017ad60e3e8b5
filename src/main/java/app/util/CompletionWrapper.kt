package app.util

import coroutineimpl.ContinuationImpl
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** Completes a coroutine that runs in the completion's own context. */
class CompletionWrapper(completion: Continuation<Any?>, context: CoroutineContext) : ContinuationImpl(completion, context)
