/*
 * Wraps a continuation so that resuming it hands the result to a Dispatcher, which runs the real
 * resume through its executor.
 */
package dispatched

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import dispatchers.Dispatcher

/** Resumes the continuation through the dispatcher. */
class InterceptedContinuation(@JvmField val dispatcher: Dispatcher, @JvmField val continuation: Continuation<Any?>) : Continuation<Any?> {
    override val context: CoroutineContext
        get() = continuation.context

    override fun resumeWith(result: Result<Any?>) {
        // The result is captured in the block, so the wrapped continuation gets it whenever the
        // executor runs the block.
        dispatcher.dispatch { continuation.resumeWith(result) }
    }
}
