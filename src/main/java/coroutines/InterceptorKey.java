package coroutines;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;

/** The context key of Kotlin's ContinuationInterceptor. */
public final class InterceptorKey {
	public static final CoroutineContext.Key<ContinuationInterceptor> INSTANCE = ContinuationInterceptor.Key;

	private InterceptorKey() {
	}
}
