package coroutineimpl

import kotlin.coroutines.Continuation

/** A continuation whose result goes on to its completion. */
abstract class BaseContinuation(@JvmField val completion: Continuation<Any?>?) : Continuation<Any?> {
    override fun resumeWith(result: Result<Any?>) {
        completion!!.resumeWith(result)
    }
}
