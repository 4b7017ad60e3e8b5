/*
 * A coroutine interceptor that wraps each continuation in an InterceptedContinuation, whose
 * resumes come back through dispatch and run on the executor. Its context key is
 * ContinuationInterceptor, so adding it to a context replaces any other interceptor there.
 */
package dispatchers

import dispatched.InterceptedContinuation
import java.util.concurrent.Executor
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor

/** Resumes the continuations that it intercepts on its executor, such as a thread's. */
class Dispatcher(private val executor: Executor) :
    AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {

    fun dispatch(block: Runnable) {
        executor.execute(block)
    }

    /**
     * The cast is unchecked because InterceptedContinuation is fixed to Any?, and erasure makes it
     * hold for every T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
        InterceptedContinuation(this, continuation as Continuation<Any?>) as Continuation<T>
}
