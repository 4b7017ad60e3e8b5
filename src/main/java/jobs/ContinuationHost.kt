package jobs

import callbacks.ContinuationWrapper

/** Keeps the handlers that it calls when its continuation ends. */
interface ContinuationHost {
    fun register(handler: ContinuationWrapper)
}
