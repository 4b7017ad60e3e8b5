package coroutineimpl

import coroutines.Continuation

/** A continuation whose result goes on to its completion. */
abstract class BaseContinuation(@JvmField val completion: Continuation?) : Continuation {
    override fun resumeWith(result: Result<Any?>) {
        completion!!.resumeWith(result)
    }
}
