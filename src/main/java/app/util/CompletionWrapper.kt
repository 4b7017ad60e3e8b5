package app.util

import coroutineimpl.ContinuationImpl
import coroutines.Continuation
import coroutines.CoroutineContext

/** Completes a coroutine that runs in the completion's own context. */
class CompletionWrapper(completion: Continuation, context: CoroutineContext) : ContinuationImpl(completion, context)
