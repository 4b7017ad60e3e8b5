package coroutines;

/** Kotlin's EmptyCoroutineContext. */
public final class EmptyCoroutineContext {
	public static final kotlin.coroutines.EmptyCoroutineContext INSTANCE = kotlin.coroutines.EmptyCoroutineContext.INSTANCE;

	private EmptyCoroutineContext() {
	}
}
