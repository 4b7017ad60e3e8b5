/*
 * Tests the coroutine start, interception, context, failure and migration helpers in AppUtils and
 * CertificateUtils, and how Play services task results are delivered. The shared Dispatcher only
 * queues runnables into `queued`, so a test can check that nothing reached the completion before
 * it runs the queued work by hand. Every completion writes its result into `delivered`. The shared
 * `suspending` block parks its continuation in `suspended` so the test can resume it later.
 * Migrations run inside a coroutine with an empty context, and the helper reads the outcome
 * straight after starting it.
 */
package app.util

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import api.ErrorResult
import api.PlainErrorResult
import app.certificate.CertificateUtils
import callbacks.ContinuationWrapper
import com.google.android.gms.common.api.Status
import coroutineimpl.ContinuationImpl
import dispatched.InterceptedContinuation
import dispatchers.Dispatcher
import jobs.ContinuationHost
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.startCoroutine
import kotlin.coroutines.suspendCoroutine
import migration.DataMigration
import migration.DataUpdater
import migration.MigrationBlock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import picker.PickerError
import results.Failure
import tasks.CompletionSource

/**
 * Robolectric supplies the Android classes used here, such as Bundle, Status resolutions,
 * PendingIntent and the application context.
 */
@RunWith(RobolectricTestRunner::class)
class CoroutinesAndResultsTest {
    /**
     * Dispatched work waits here until a test calls queued.single().run(). That call also asserts
     * that exactly one runnable was dispatched.
     */
    private val queued = ArrayList<Runnable>()
    /**
     * Serves both as a whole CoroutineContext and as its ContinuationInterceptor element.
     * getElement returns it for the ContinuationInterceptor key.
     */
    private val dispatcher = Dispatcher { queued.add(it) }
    /**
     * Null means no completion has been resumed yet. assertNull(delivered) therefore shows that a
     * resumption was dispatched rather than run inline.
     */
    private var delivered: Result<Any?>? = null

    /**
     * The context given here decides which wrapper startCoroutine hands to the block, and whether
     * resumption goes through the dispatcher.
     */
    private fun completion(context: CoroutineContext) = Continuation<Any?>(context) { delivered = it }

    // A block that suspends until it is resumed with a value.
    private var suspended: Continuation<String>? = null

    /**
     * suspendCoroutine stores the continuation and suspends. Resuming it later with "x" makes the
     * lambda return "got x".
     */
    private val suspending: suspend Any?.() -> Any? = { "got " + suspendCoroutine<String> { suspended = it } }

    /**
     * A suspend function type with a receiver is also a function of (receiver, continuation),
     * which is the shape AppUtils.startCoroutine calls. The cast is unchecked, so its warning is
     * suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    private val block = suspending as Function2<Any?, Any?, Any?>

    @Test
    fun startedCoroutineDeliversItsResultToTheCompletion() {
        // The block suspends inside suspendCoroutine before it can return, so startCoroutine
        // reports COROUTINE_SUSPENDED. With no dispatcher in the context, the resume below
        // delivers "got x" inline.
        assertSame(COROUTINE_SUSPENDED, AppUtils.startCoroutine(block, null, completion(EmptyCoroutineContext)))
        suspended!!.resumeWith(Result.success("x"))
        assertEquals(Result.success("got x"), delivered)
    }

    @Test
    fun startedCoroutineResumesThroughTheContextsDispatcher() {
        // Here the completion's context holds the dispatcher. The resume only queues a runnable,
        // and delivered stays null until that runnable runs.
        assertSame(COROUTINE_SUSPENDED, AppUtils.startCoroutine(block, null, completion(dispatcher)))
        suspended!!.resumeWith(Result.success("y"))
        assertNull(delivered)
        queued.single().run()
        assertEquals(Result.success("got y"), delivered)
    }

    @Test
    fun wrapperChosenByTheCompletionsContext() {
        var seen: Any? = null
        // With EmptyCoroutineContext the block receives a RestrictedCompletion. With the
        // dispatcher's context it receives a CompletionWrapper. Each wrapper exposes the
        // completion's context.
        AppUtils.startCoroutine({ _, continuation -> seen = continuation }, null, completion(EmptyCoroutineContext))
        assertSame(EmptyCoroutineContext, (seen as RestrictedCompletion).context)
        AppUtils.startCoroutine({ _, continuation -> seen = continuation }, null, completion(dispatcher))
        assertSame(dispatcher, (seen as CompletionWrapper).context)
    }

    @Test
    fun interceptedIsMadeOnceAndResumesThroughTheDispatcher() {
        val impl = CompletionWrapper(completion(EmptyCoroutineContext), dispatcher)
        // The second call returns the same InterceptedContinuation, so the interception is made
        // once and kept on the wrapper.
        val intercepted = AppUtils.intercepted(impl) as InterceptedContinuation
        assertSame(intercepted, AppUtils.intercepted(impl))
        intercepted.resumeWith(Result.success(1))
        assertNull(delivered)
        queued.single().run()
        assertEquals(Result.success(1), delivered)
    }

    @Test
    fun continuationsWithoutADispatcherComeBackUnchanged() {
        // A plain Continuation that is not a ContinuationImpl comes back as is, even though its
        // context holds a dispatcher.
        val plain = completion(dispatcher)
        assertSame(plain, AppUtils.intercepted(plain))
        // A ContinuationImpl whose context has no interceptor is its own intercepted continuation.
        val impl = ContinuationImpl(plain, EmptyCoroutineContext)
        assertSame(impl, AppUtils.intercepted(impl))
        assertSame(impl, impl.intercepted)
        // An interceptor that is not a Dispatcher makes AppUtils.intercepted fail with
        // ClassCastException.
        val otherInterceptor = object : ContinuationInterceptor {
            override val key = ContinuationInterceptor
            override fun <T> interceptContinuation(continuation: Continuation<T>) = continuation
        }
        assertThrows(ClassCastException::class.java) { AppUtils.intercepted(ContinuationImpl(plain, otherInterceptor)) }
    }

    @Test
    fun contextElementsAndCallbacks() {
        // No element in the dispatcher's context uses this key. getElement therefore yields null
        // for it, and minusKey leaves the context unchanged.
        val otherKey = object : CoroutineContext.Key<Dispatcher> {}
        assertSame(dispatcher, CertificateUtils.getElement(dispatcher, ContinuationInterceptor))
        assertNull(CertificateUtils.getElement(dispatcher, otherKey))
        // Removing the dispatcher's own key leaves nothing, and the result is the
        // EmptyCoroutineContext singleton.
        assertSame(EmptyCoroutineContext, CertificateUtils.minusKey(dispatcher, ContinuationInterceptor))
        assertSame(dispatcher, CertificateUtils.minusKey(dispatcher, otherKey))
        var registered: ContinuationWrapper? = null
        var cause: Throwable? = null
        // registerCallback hands the host a ContinuationWrapper. Invoking that wrapper with a
        // throwable passes the throwable to the lambda.
        CertificateUtils.registerCallback(object : ContinuationHost {
            override fun register(handler: ContinuationWrapper) {
                registered = handler
            }
        }) { cause = it }
        val failure = IllegalStateException()
        registered!!(failure)
        assertSame(failure, cause)
    }

    @Test
    fun failuresAndSuppression() {
        val error = IllegalStateException("e")
        // createFailure wraps the throwable in a Failure. throwIfFailed rethrows only a Failure's
        // exception and ignores null or any other value.
        assertSame(error, AppUtils.createFailure(error).exception)
        assertSame(error, assertThrows(IllegalStateException::class.java) { AppUtils.throwIfFailed(Failure(error)) })
        AppUtils.throwIfFailed(null)
        AppUtils.throwIfFailed("value")
        val later = RuntimeException("later")
        CertificateUtils.addSuppressed(error, later)
        // Adding an exception to itself is skipped without throwing, so only `later` ends up
        // suppressed.
        CertificateUtils.addSuppressed(error, error)
        assertEquals(listOf(later), error.suppressed.toList())
        var result: Result<Any?>? = null
        val pickerError = PickerError("no photos")
        // The continuation receives Result.failure holding the very PickerError passed in.
        AppUtils.resumeWithException({ result = it }, pickerError)
        assertSame(pickerError, result!!.exceptionOrNull())
    }

    /**
     * shouldMigrate returns `applies`, and migrate appends the suffix to the string form of the
     * current data. cleanUp logs the suffix and throws when the suffix starts with "!".
     */
    private class Step(private val applies: Boolean, private val suffix: String, private val log: MutableList<String>) : DataMigration<Any?> {
        override suspend fun shouldMigrate(currentData: Any?) = applies
        override suspend fun migrate(currentData: Any?) = "$currentData$suffix"
        override suspend fun cleanUp() {
            log.add("clean $suffix")
            if (suffix.startsWith("!")) throw IllegalStateException(suffix)
        }
    }

    private class Store(var data: Any?) : DataUpdater {
        override suspend fun updateData(transform: MigrationBlock) {
            // Each migration step replaces data with what the transform returns.
            data = transform(data)
        }
    }

    /**
     * The outcome is read right after startCoroutine. runMigrations must therefore finish without
     * suspending for real, or outcome!! throws.
     */
    private fun migrate(store: Store, migrations: List<DataMigration<Any?>>): Result<Unit> {
        var outcome: Result<Unit>? = null
        suspend { AppUtils.runMigrations(migrations, store) }.startCoroutine(Continuation(EmptyCoroutineContext) { outcome = it })
        return outcome!!
    }

    @Test
    fun migrationsThatShouldRunApplyInOrderAndCleanUp() {
        val log = ArrayList<String>()
        val store = Store("v1")
        // Data goes "v1" → "v1+a" → (b skipped) → "v1+a+c". Only the two steps whose shouldMigrate
        // is true are cleaned up.
        assertTrue(migrate(store, listOf(Step(true, "+a", log), Step(false, "+b", log), Step(true, "+c", log))).isSuccess)
        assertEquals("v1+a+c", store.data)
        assertEquals(listOf("clean +a", "clean +c"), log)
    }

    @Test
    fun everyCleanUpRunsAndTheFirstFailureIsThrown() {
        val log = ArrayList<String>()
        // Data becomes "!A!Bc" first, so the failure comes from cleanUp. All three cleanUps run,
        // the first exception is returned, and the second is suppressed onto it.
        val outcome = migrate(Store(""), listOf(Step(true, "!A", log), Step(true, "!B", log), Step(true, "c", log)))
        val failure = outcome.exceptionOrNull()!!
        assertEquals("!A", failure.message)
        assertEquals(listOf("!B"), failure.suppressed.map { it.message })
        assertEquals(listOf("clean !A", "clean !B", "clean c"), log)
    }

    @Test
    fun playServicesStatusDecidesTheDeliveredResult() {
        val results = ArrayList<Any>()
        val source = object : CompletionSource {
            override fun setResult(result: Parcelable) { results.add(result) }
            override fun setException(exception: Exception) { results.add(exception) }
        }
        val value = Bundle()
        // Codes 0 and -1 both hand the value to setResult. Code 8 without a resolution gives
        // exactly a PlainErrorResult. Code 6 with a resolution gives an ErrorResult whose status
        // keeps the PendingIntent.
        AppUtils.deliverResult(Status(0), value, source)
        AppUtils.deliverResult(Status(-1), value, source)
        AppUtils.deliverResult(Status(8), value, source)
        // The PendingIntent needs a real context, which Robolectric's application provides.
        val resolution = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
        AppUtils.deliverResult(Status(6, "resolve", resolution), value, source)
        assertSame(value, results[0])
        assertSame(value, results[1])
        assertEquals(PlainErrorResult::class.java, results[2].javaClass)
        assertEquals(8, (results[2] as PlainErrorResult).status.statusCode)
        assertSame(resolution, (results[3] as ErrorResult).status.resolution)
    }
}
