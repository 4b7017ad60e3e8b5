package coroutines

typealias Continuation = kotlin.coroutines.Continuation<Any?>

typealias ContinuationInterceptor = kotlin.coroutines.ContinuationInterceptor

typealias CoroutineContext = kotlin.coroutines.CoroutineContext

typealias CoroutineElement = kotlin.coroutines.CoroutineContext.Element

typealias CoroutineKey = kotlin.coroutines.CoroutineContext.Key<*>
