/*
 * Gathers unrelated static helpers in the companion object of an abstract connection-callback
 * class. One group writes length-prefixed fields into a Parcel: beginHeader writes a header with
 * an empty size slot, a writer appends the payload, and finishHeader goes back and fills in the
 * size, so every payload must sit between a paired beginHeader and finishHeader call. Another
 * group compares and hashes nested arrays, lists and maps, and deepHash is kept consistent with
 * deepEqualsWithFloats. The largest part draws fixed-deposit certificates as one-page PDFs in the
 * cache directory; the export functions copy them to Downloads and the share functions pass them
 * to other apps through FileProvider. The remaining functions handle coroutine, edge-effect,
 * theme, display, photo-picker and challenge-decoding details, and two device checks are cached in
 * companion fields.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Base64
import android.view.Display
import android.widget.EdgeEffect
import androidx.core.content.FileProvider
import com.google.android.gms.common.api.Status
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import org.json.JSONException
import org.json.JSONObject
import api.ApiClient
import api.ConnectionCallbacksListener
import api.ConnectionFailedListener
import api.ErrorResult
import api.PlainErrorResult
import clients.ClientCallbacks
import collect.BaseCollection
import core.ConnectionCallbacks
import core.RoundedCornerInfo
import core.VersionInfo
import coroutineimpl.BaseContinuation
import coroutineimpl.ContinuationImpl
import dispatched.InterceptedContinuation
import dispatchers.Dispatcher
import domerrors.DomErrorCode
import domexceptions.CreateDomExceptionFactory
import domexceptions.GetDomExceptionFactory
import migration.DataUpdater
import migration.MigrationBlock
import picker.PickerError
import picker.PickerIntentSource
import results.Failure
import settings.ClientSettings
import tasks.CompletionSource
import typeerrors.UnknownTypeException
import widget.EdgeEffectApi31

/**
 * Subclasses must supply updateState and write, while onStateChanged and the two connection
 * callbacks default to doing nothing, so a subclass overrides only the events it handles. None of
 * the companion functions need an instance.
 */
abstract class AppUtils :
    ConnectionCallbacks {

    open fun onStateChanged(state: Boolean) {}

    override fun onConnected() {}

    override fun onConnectionSuspended() {}

    /**
     * Returns a newly constructed ApiClient by delegating to [buildClient].
     */
    open fun createClient(
        context: Context,
        looper: Looper,
        settings: ClientSettings,
        attributes: Any?,
        connectionCallbacks: ConnectionCallbacksListener,
        connectionFailedListener: ConnectionFailedListener
    ): ApiClient = buildClient(
        context,
        looper,
        settings,
        attributes,
        connectionCallbacks as ClientCallbacks,
        connectionFailedListener as ClientCallbacks
    )

    /**
     * Must be implemented to build a client with the given options.
     */
    open fun buildClient(
        context: Context,
        looper: Looper,
        settings: ClientSettings,
        attributes: Any?,
        connectionCallbacks: ClientCallbacks,
        connectionFailedListener: ClientCallbacks
    ): ApiClient {
        // Any subclass that does not override buildClient reaches this throw, and so does
        // createClient. createClient casts both listeners to ClientCallbacks before this method is
        // called, so a listener of another type fails earlier, with ClassCastException.
        throw UnsupportedOperationException("buildClient must be implemented")
    }

    /**
     * Each concrete subclass must implement this, unlike onStateChanged, which takes the same
     * Boolean but has an empty default.
     */
    abstract fun updateState(state: Boolean)

    /**
     * Implementations receive a slice of buffer: length bytes starting at offset, so offset +
     * length must not exceed buffer.size. The declared IOException lets Java callers catch write
     * failures.
     */
    @Throws(IOException::class)
    abstract fun write(buffer: ByteArray, offset: Int, length: Int)

    companion object {
        // Cached answer to the watch feature query; null means the package manager has not been
        // asked yet. Because it is a public JvmField, any code can set it back to null to force a
        // new query.
        @JvmField
        var isWatchDevice : Boolean? = null

        // Cached answer to the cn.google feature query on which isSpecialDevice bases its result;
        // null until the first call.
        @JvmField
        var isCnGoogleDevice : Boolean? = null

        @JvmField
        var cachedFlag : Boolean? = null

        @JvmField
        var cachedExtraFlag : Boolean? = null

        // True on "cn.google" devices below API 26 or from API 30 on; the watch feature is only cached.
        @JvmStatic
        fun isSpecialDevice(context: Context): Boolean {
            val pm = context.packageManager
            // Each feature is queried only while its field is still null, so the package manager
            // is asked at most once per process unless the fields are cleared.
            if (isWatchDevice == null) {
                isWatchDevice = pm.hasSystemFeature("android.hardware.type.watch")
            }
            if (isCnGoogleDevice == null) {
                isCnGoogleDevice = context.packageManager.hasSystemFeature("cn.google")
            }
            // The !! cannot fail, because the block just above has filled the field. Example: a
            // cn.google device on API 28 returns false, and the same device on API 25 or 33
            // returns true.
            return isCnGoogleDevice!! && (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 30)
        }

        @JvmStatic
        fun getEdgeEffectDistance( edgeEffect: EdgeEffect): Float {
            // EdgeEffect distance tracking exists only from API 31 on. On older releases the
            // distance is reported as 0, the same value a relaxed effect gives.
            if (Build.VERSION.SDK_INT >= 31) {
               return EdgeEffectApi31.getDistance(edgeEffect)
            } else {
                return 0.0f
            }
        }

        @JvmStatic
        fun getThemeResourceId(context: Context, attr: Int): Int {
            // Reads the one requested attribute from the platform's Animation_Activity style.
            // Index 0 in the TypedArray matches the only entry in the attribute array.
            val attributes: TypedArray = context.obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attr))
            // Returns -1 when the style does not define the attribute, so callers must check for
            // -1 before using the id as a resource.
            val resourceId: Int = attributes.getResourceId(0, -1)
            // The id is copied out before the TypedArray is recycled, because a recycled
            // TypedArray must not be read.
            attributes.recycle()
            return resourceId
        }

        // Returns the cached intercepted continuation, creating and caching it on first use.
        @JvmStatic
        fun intercepted(continuation: Continuation<Any?>): Continuation<Any?> {
            val impl = continuation as? ContinuationImpl
            if (impl != null) {
                // A previous call stores its result in impl.intercepted, so repeated calls on the
                // same continuation return one shared wrapper and do not build a new one each
                // time.
                val cached = impl.intercepted
                if (cached == null) {
                    // The interceptor found under ContinuationInterceptor's key must be a
                    // Dispatcher, or the cast below throws ClassCastException.
                    val interceptor = impl.context.get(ContinuationInterceptor)
                    val result: Continuation<Any?> = if (interceptor != null) {
                        // Wraps impl so that resuming it goes through the dispatcher. When the
                        // context has no interceptor, impl itself is cached and returned.
                        InterceptedContinuation(interceptor as Dispatcher, impl)
                    } else {
                        impl
                    }
                    impl.intercepted = result
                    return result
                }
                return cached
            }
            // A continuation that is not a ContinuationImpl is returned unchanged and nothing is
            // cached for it.
            return continuation
        }

        @JvmStatic
        fun isUtf8LeadByte( value: Byte): Boolean {
            // UTF-8 continuation bytes run from 0x80 to 0xBF, which are -128 to -65 as signed
            // Kotlin bytes, so any value above -65 is ASCII or the first byte of a sequence.
            // Example: 0x41 (65) gives true, 0xBF (-65) gives false, 0xC3 (-61) gives true.
            return value > -65
        }

        @JvmStatic
        fun onPullDistance( edgeEffect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
            // From API 31 the platform call returns how much of deltaDistance the effect actually
            // consumed.
            if (Build.VERSION.SDK_INT >= 31) {
                return EdgeEffectApi31.onPullDistance(edgeEffect, deltaDistance, displacement)
            }
            // On older releases onPull returns nothing, so the whole deltaDistance is reported as
            // consumed.
            edgeEffect.onPull(deltaDistance, displacement)
            return deltaDistance
        }

        @JvmStatic
        fun deliverResult(status: Status, result: Parcelable, completion: CompletionSource) {
            // A status code of zero or below counts as success and completes the task with result.
            // Any positive code fails the task.
            if (status.statusCode <= 0) {
                completion.setResult(result)
                return
            }
            // A status that carries a resolution becomes an ErrorResult, and one without a
            // resolution becomes a PlainErrorResult, so callers can tell the two kinds of failure
            // apart.
            completion.setException(if (status.resolution != null) ErrorResult(status) else PlainErrorResult(status))
        }

        @JvmStatic
        fun throwIfFailed(value: Any?) {
            // Only a Failure value throws. Any other value, null included, returns without effect,
            // which makes this the counterpart of createFailure.
            if (value is Failure) {
                throw value.exception
            }
        }

        // Invokes the block directly with a completion wrapper; restricted coroutines need the empty context.
        @JvmStatic
        fun startCoroutine(
            block: Function2<Any?, Any?, Any?>,
            receiver: Any?,
            completion: Continuation<Any?>
        ): Any? {
            val context = completion.context
            val wrapper: BaseContinuation
            // This is an identity check, so only the EmptyCoroutineContext singleton selects the
            // restricted wrapper; every other context object goes to CompletionWrapper.
            if (context === EmptyCoroutineContext) {
                wrapper = RestrictedCompletion(completion)
                if (completion.context !== EmptyCoroutineContext) {
                    throw IllegalArgumentException(
                        "Coroutines with restricted suspension must have EmptyCoroutineContext"
                    )
                }
            } else {
                wrapper = CompletionWrapper(completion, context)
            }
            // The block runs directly on the current thread with the wrapper as its continuation.
            // Whatever the block returns is passed back unchanged.
            return block.invoke(receiver, wrapper)
        }

        @JvmStatic
        fun floatEquals(first: Float, second: Float): Boolean {
            // -0.0 compares equal to 0.0 here, so both signs of zero become +0.0. This matches the
            // normalisation deepHash applies before it takes bits.
            val normalizedFirst: Float = if (first == 0.0F) 0.0F else first
            val normalizedSecond: Float
            if (second == 0.0F) {
                normalizedSecond = 0.0F
            } else {
                normalizedSecond = second
            }
            if (normalizedFirst == normalizedSecond) {
                return true
            }
            // NaN never equals itself under ==, so two NaNs are matched here explicitly. Example:
            // floatEquals(NaN, NaN) and floatEquals(-0f, 0f) both return true, and
            // floatEquals(NaN, 1f) returns false.
            return java.lang.Float.isNaN(first) && java.lang.Float.isNaN(second)
        }

        @JvmStatic
        fun doubleEquals(first: Double, second: Double): Boolean {
            // Applies the same zero normalisation and NaN rule as floatEquals to Double values.
            val normalizedFirst: Double = if (first == 0.0) 0.0 else first
            val normalizedSecond: Double = if (second == 0.0) 0.0 else second
            if (normalizedFirst == normalizedSecond) {
                return true
            } else {
                return java.lang.Double.isNaN(first) && java.lang.Double.isNaN(second)
            }
        }

        @JvmStatic
        fun finishHeader(dest: Parcel, headerPosition: Int) {
            // Go back and write the size
            val parcelEnd = dest.dataPosition()
            // headerPosition is the value beginHeader returned, so the size slot sits 4 bytes
            // before it. Example: a header written at 100 puts the size slot at 104. With a
            // payload from 108 to 128, the stored size is 20, and the position goes back to 128.
            dest.setDataPosition(headerPosition - 4)
            dest.writeInt(parcelEnd - headerPosition)
            // Moving back to the end lets the next field append after the payload and not
            // overwrite it.
            dest.setDataPosition(parcelEnd)
        }

        /**
         * Writes a field header with a placeholder size and returns the position after it.
         */
        @JvmStatic
        fun beginHeader(dest: Parcel, fieldId: Int): Int {
            // The field id fills the low 16 bits and the high 16 bits are all ones, and the size
            // follows as a separate int. An id above 0xFFFF cannot be represented, because its
            // upper bits merge into the all-ones half.
            dest.writeInt(fieldId or (0xffff0000.toInt()))
            // Placeholder for the payload size, which finishHeader later overwrites.
            dest.writeInt(0)
            return dest.dataPosition()
        }

        @JvmStatic
        fun writeBundle(dest: Parcel, fieldId: Int, bundle: Bundle?) {
            // A null bundle writes nothing at all, not even a header, so the field is simply
            // absent from the parcel.
            if (bundle == null) {
                return
            }
            val headerPosition = beginHeader(dest, fieldId)
            dest.writeBundle(bundle)
            finishHeader(dest, headerPosition)
        }

        @JvmStatic
        fun writeParcelableArray(
            dest: Parcel,
            fieldId: Int,
            parcelableArray: Array<out Parcelable?>?,
            extraFlags: Int
        ) {
            // A null array is skipped entirely, in the same way as a null bundle.
            if (parcelableArray == null) {
                return
            }
            val headerPosition = beginHeader(dest, fieldId)
            val count = parcelableArray.size
            // The count comes first, so a reader knows how many entries follow, null entries
            // included.
            dest.writeInt(count)
            for (i in 0..<count) {
                val parcelable = parcelableArray[i]
                if (parcelable == null) {
                    // A null element is written as a single 0 int with no payload.
                    dest.writeInt(0)
                } else {
                    // Presence marker, then the size is patched in front of the written item
                    val sizePosition = dest.dataPosition()
                    dest.writeInt(1)
                    val startPosition = dest.dataPosition()
                    parcelable.writeToParcel(dest, extraFlags)
                    val endPosition = dest.dataPosition()
                    // Goes back and replaces the 1 just written with the payload's byte length, so
                    // each present item carries its size and not a plain flag.
                    dest.setDataPosition(sizePosition)
                    dest.writeInt(endPosition - startPosition)
                    // Moving back to the end lets the next element follow this one.
                    dest.setDataPosition(endPosition)
                }
            }
            finishHeader(dest, headerPosition)
        }

        @JvmStatic
        fun writeParcelable(dest: Parcel, fieldId: Int, parcel: Parcelable?, extraFlags: Int) {
            // A null Parcelable writes no header and no payload.
            if (parcel == null) {
                return
            }
            val headerPosition = beginHeader(dest, fieldId)
            // extraFlags is passed unchanged to the item's own writeToParcel.
            parcel.writeToParcel(dest, extraFlags)
            finishHeader(dest, headerPosition)
        }

        @JvmStatic
        fun writeByteArray(dest: Parcel, fieldId: Int, b: ByteArray?) {
            // A null byte array is skipped. An empty array still gets a header and an empty
            // payload.
            if (b == null) {
                return
            }
            val headerPosition = beginHeader(dest, fieldId)
            dest.writeByteArray(b)
            finishHeader(dest, headerPosition)
        }

        @JvmStatic
        fun writeString(dest: Parcel, fieldId: Int, s: String?) {
            // A null string writes no header. An empty string is still written as a field.
            if (s == null) {
                return
            }
            val headerPosition = beginHeader(dest, fieldId)
            dest.writeString(s)
            finishHeader(dest, headerPosition)
        }

        /**
         * Writes one int holding [first] in its low and [second] in its high 16 bits.
         */
        @JvmStatic
        fun writeTwoShorts(dest: Parcel, first: Int, second: Int) {
            // second is shifted into the upper half. first is not masked, so it must already fit
            // in 16 bits, or its upper bits mix with second. Example: first 3 and second 2 give
            // 0x00020003.
            dest.writeInt(first or (second shl 16))
        }

        @JvmStatic
        @Throws(UnknownTypeException::class)
        fun createException(errorCode: DomErrorCode, message: String?, cause: Exception): Exception {
            // The type of cause decides which exception factory is built. A cause of any other
            // type throws UnknownTypeException and nothing is returned.
            return if (cause is CreateDomExceptionFactory) {
                CreateDomExceptionFactory(errorCode, message)
            } else if (cause is GetDomExceptionFactory) {
                GetDomExceptionFactory(errorCode, message)
            } else {
                throw UnknownTypeException()
            }
        }

        // Runs the migration update, then every registered clean-up, throwing the first failure
        // with later ones attached as suppressed.
        @JvmStatic
        suspend fun runMigrations(migrations: List<*>, updater: DataUpdater) {
            // This list is handed to the MigrationBlock and read only after updateData returns. If
            // updateData throws, none of the collected clean-ups run.
            val cleanUps = ArrayList<suspend () -> Unit>()
            updater.updateData(MigrationBlock(migrations, cleanUps, null))
            var failure: Throwable? = null
            // Each clean-up runs even when an earlier one has failed.
            for (cleanUp in cleanUps) {
                try {
                    cleanUp()
                } catch (exception: Throwable) {
                    if (failure == null) {
                        failure = exception
                    } else {
                        failure.addSuppressed(exception)
                    }
                }
            }
            if (failure != null) {
                throw failure
            }
        }

        @JvmStatic
        fun toStringCollection(
            array: Array<Any?>,
            offset: Int,
            length: Int,
            collection: BaseCollection
        ): String {
            val thisCollection = "(this Collection)"
            // The capacity is a guess of three characters per element plus the two brackets, and
            // StringBuilder grows if the text turns out longer.
            val sb = StringBuilder(length * 3 + 2)
            sb.append("[")
            // Reads array[offset] through array[offset + length - 1], so an offset + length past
            // the end of the array throws. A length of 0 gives "[]".
            for (i in 0 until length) {
                if (i > 0) {
                    sb.append(", ")
                }
                val e = array[offset + i]
                // Collection can contain a reference to itself, make sure that we don't recurse in our
                // toString implementation.
                sb.append(if (e === collection) thisCollection else e)
            }
            sb.append("]")
            return sb.toString()
        }

        @JvmStatic
        @Suppress("NOTHING_TO_INLINE")
        inline fun closeFinally(closeable: Closeable?, cause: Throwable?) = when {
            closeable == null -> {}
            // With no earlier failure, an exception thrown by close propagates to the caller.
            cause == null -> closeable.close()
            else ->
                try {
                    closeable.close()
                } catch (closeException: Throwable) {
                    // With an earlier failure, a close error is attached to it as suppressed, so
                    // the original exception remains the one the caller sees.
                    cause.addSuppressed(closeException)
                }
        }

        @JvmStatic
        fun resumeWithException(callback: (Result<Any?>) -> Unit, error: PickerError) {
            // The callback receives a failed Result that carries the picker error. Nothing is
            // thrown here.
            callback(Result.failure(error))
        }

        @JvmStatic
        fun createFailure(exception: Throwable): Failure {
            // Wraps the exception so it can be passed around as a value and rethrown later by
            // throwIfFailed.
            return Failure(exception)
        }

        @JvmStatic
        fun deepEquals(first: Any?, second: Any?): Boolean {
            // Primitive arrays of the same type compare by content. A FloatArray, or two arrays of
            // different element types, fall through to == and so compare by reference.
            if (first is ByteArray && second is ByteArray) {
                return first.contentEquals(second)
            }
            if (first is IntArray && second is IntArray) {
                return first.contentEquals(second)
            }
            if (first is LongArray && second is LongArray) {
                return first.contentEquals(second)
            }
            if (first is DoubleArray && second is DoubleArray) {
                return first.contentEquals(second)
            }
            // Object arrays and lists compare element by element with these same rules, so nesting
            // of any depth is followed. An Array never equals a List with the same items, because
            // that pair falls through to ==.
            if (first is Array<*> && second is Array<*>) {
                if (first.size != second.size) {
                    return false
                }
                return first.indices.all { deepEquals(first[it], second[it]) }
            }
            if (first is List<*> && second is List<*>) {
                if (first.size != second.size) {
                    return false
                }
                return first.indices.all { deepEquals(first[it], second[it]) }
            }
            if (first is Map<*, *> && second is Map<*, *>) {
                if (first.size != second.size) {
                    return false
                }
                // Keys are looked up with the second map's own equality, so array keys match only
                // by identity, while values are compared deeply. Equal sizes plus every key found
                // means both maps hold the same key set.
                @Suppress("UNCHECKED_CAST")
                val other = second as Map<Any?, Any?>
                return first.all { other.containsKey(it.key) && deepEquals(it.value, other[it.key]) }
            }
            // Everything else, null included, uses ==, so null equals only null.
            return first == second
        }

        @JvmStatic
        fun deepEqualsValues(first: Any?, second: Any?): Boolean {
            // Follows exactly the same rules as deepEquals, but recurses into itself rather than
            // into deepEquals.
            if (first is ByteArray && second is ByteArray) {
                return first.contentEquals(second)
            }
            if (first is IntArray && second is IntArray) {
                return first.contentEquals(second)
            }
            if (first is LongArray && second is LongArray) {
                return first.contentEquals(second)
            }
            if (first is DoubleArray && second is DoubleArray) {
                return first.contentEquals(second)
            }
            if (first is Array<*> && second is Array<*>) {
                if (first.size != second.size) {
                    return false
                }
                return first.indices.all { deepEqualsValues(first[it], second[it]) }
            }
            if (first is List<*> && second is List<*>) {
                if (first.size != second.size) {
                    return false
                }
                return first.indices.all { deepEqualsValues(first[it], second[it]) }
            }
            if (first is Map<*, *> && second is Map<*, *>) {
                if (first.size != second.size) {
                    return false
                }
                @Suppress("UNCHECKED_CAST")
                val other = second as Map<Any?, Any?>
                return first.all { other.containsKey(it.key) && deepEqualsValues(it.value, other[it.key]) }
            }
            return first == second
        }

        // Like deepEquals, but also compares float arrays and treats 0.0 and -0.0 (and NaN with NaN) as equal.
        @JvmStatic
        fun deepEqualsWithFloats(first: Any?, second: Any?): Boolean {
            // This shortcut makes any reference equal to itself, even an array that holds NaN.
            if (first === second) {
                return true
            }
            // From here on, both values are non-null.
            if (first == null || second == null) {
                return false
            }
            if (first is ByteArray && second is ByteArray) {
                return first.contentEquals(second)
            }
            if (first is IntArray && second is IntArray) {
                return first.contentEquals(second)
            }
            if (first is LongArray && second is LongArray) {
                return first.contentEquals(second)
            }
            // Doubles and floats are compared one by one through doubleEquals and floatEquals, so
            // -0.0 matches 0.0 and NaN matches NaN.
            if (first is DoubleArray && second is DoubleArray) {
                if (first.size != second.size) {
                    return false
                }
                for (i in first.indices) {
                    if (!doubleEquals(first[i], second[i])) {
                        return false
                    }
                }
                return true
            }
            if (first is FloatArray && second is FloatArray) {
                if (first.size != second.size) {
                    return false
                }
                for (i in first.indices) {
                    if (!floatEquals(first[i], second[i])) {
                        return false
                    }
                }
                return true
            }
            if (first is Array<*> && second is Array<*>) {
                if (first.size != second.size) {
                    return false
                }
                for (i in first.indices) {
                    if (!deepEqualsWithFloats(first[i], second[i])) {
                        return false
                    }
                }
                return true
            }
            // Lists are walked with iterators, which suits lists without fast index access. Equal
            // sizes were checked first, so both iterators finish together.
            if (first is List<*> && second is List<*>) {
                if (first.size != second.size) {
                    return false
                }
                val firstIterator = first.iterator()
                val secondIterator = second.iterator()
                while (firstIterator.hasNext() && secondIterator.hasNext()) {
                    if (!deepEqualsWithFloats(firstIterator.next(), secondIterator.next())) {
                        return false
                    }
                }
                return true
            }
            if (first is Map<*, *> && second is Map<*, *>) {
                if (first.size != second.size) {
                    return false
                }
                // Each key is searched across all of second's entries, so two maps of n entries
                // can take up to n times n comparisons. If several keys in second match, the first
                // one found is used.
                for (entry in first.entries) {
                    val key = entry.key
                    // Keys are matched with the same deep comparison
                    val match = second.entries.firstOrNull { deepEqualsWithFloats(key, it.key) } ?: return false
                    if (!deepEqualsWithFloats(entry.value, match.value)) {
                        return false
                    }
                }
                return true
            }
            // Boxed Double.equals treats -0.0 and 0.0 as different, so these cases must not fall
            // through to ==. A Double and a Float are never equal.
            if (first is Double && second is Double) {
                return doubleEquals(first, second)
            }
            if (first is Float && second is Float) {
                return floatEquals(first, second)
            }
            return first == second
        }

        // Hash code consistent with deepEqualsWithFloats.
        @JvmStatic
        fun deepHash(value: Any?): Int {
            // null hashes to 0.
            if (value == null) {
                return 0
            }
            // Byte, int and long arrays use contentHashCode, which matches the contentEquals used
            // for them in deepEqualsWithFloats.
            if (value is ByteArray) {
                return value.contentHashCode()
            }
            if (value is IntArray) {
                return value.contentHashCode()
            }
            if (value is LongArray) {
                return value.contentHashCode()
            }
            if (value is DoubleArray) {
                var result = 1
                for (element in value) {
                    // -0.0 is mapped to 0.0 first, because doubleToLongBits gives the two zeros
                    // different bits while deepEqualsWithFloats treats them as equal.
                    // doubleToLongBits already gives every NaN the same bits.
                    val normalized = if (element == 0.0) 0.0 else element
                    val bits = java.lang.Double.doubleToLongBits(normalized)
                    // Folds the 64 bits into 32 by xoring the high half onto the low half, as
                    // Double.hashCode does, then combines the result with the same multiply-by-31
                    // step used for lists.
                    result = result * 31 + (bits xor (bits ushr 32)).toInt()
                }
                return result
            }
            if (value is FloatArray) {
                var result = 1
                for (element in value) {
                    val normalized = if (element == 0.0F) 0.0F else element
                    // Example: [-0f] hashes to 1*31 + floatToIntBits(0f) = 31, the same as [0f].
                    result = result * 31 + java.lang.Float.floatToIntBits(normalized)
                }
                return result
            }
            if (value is Array<*>) {
                var result = 1
                for (element in value) {
                    result = result * 31 + deepHash(element)
                }
                return result
            }
            if (value is List<*>) {
                var result = 1
                for (element in value) {
                    result = result * 31 + deepHash(element)
                }
                return result
            }
            if (value is Map<*, *>) {
                // The map hash adds one term per entry, so the order of the entries does not
                // change it. The sum can overflow and wrap around, which does no harm to a hash.
                var result = 0
                for (entry in value.entries) {
                    result += deepHash(entry.value) xor (deepHash(entry.key) * 31)
                }
                return result
            }
            if (value is Double) {
                // Boxed Double and Float values get the same zero normalisation as the arrays, so
                // 0.0 and -0.0 hash alike, as deepEqualsWithFloats requires.
                val bits = java.lang.Double.doubleToLongBits(if (value != 0.0) value else 0.0)
                return (bits xor (bits ushr 32)).toInt()
            }
            if (value is Float) {
                return java.lang.Float.floatToIntBits(if (value != 0.0F) value else 0.0F)
            }
            return value.hashCode()
        }

        @JvmStatic
        fun writeParcelableList(
            dest: Parcel,
            fieldId: Int,
            list: List<*>?
        ) {
            if (list == null) {
                return
            }
            val headerPosition = beginHeader(dest, fieldId)
            val count = list.size
            dest.writeInt(count)
            for (i in 0..<count) {
                // Each element is cast to Parcelable?, so an element of another type throws
                // ClassCastException partway through, after part of the field has already been
                // written.
                val parcelable = list[i] as Parcelable?
                if (parcelable == null) {
                    dest.writeInt(0)
                } else {
                    // Presence marker, then the size is patched in front of the written item
                    val sizePosition = dest.dataPosition()
                    dest.writeInt(1)
                    val startPosition = dest.dataPosition()
                    // Items are written with flags 0. Use writeParcelableArray when the caller
                    // needs to pass flags.
                    parcelable.writeToParcel(dest, 0)
                    val endPosition = dest.dataPosition()
                    dest.setDataPosition(sizePosition)
                    dest.writeInt(endPosition - startPosition)
                    dest.setDataPosition(endPosition)
                }
            }
            finishHeader(dest, headerPosition)
        }

        @JvmStatic
        fun ordinalSuffixFallback(day: Int): String {
            // 11, 12 and 13 take "th" even though they end in 1, 2 and 3. Example: 1 gives st, 12
            // gives th, 22 gives nd, 23 gives rd, and 30 gives th.
            if (day in 11..13) return "th"
            // A negative day gives a negative remainder, and so "th".
            return when (day % 10) {
                1 -> "st"
                2 -> "nd"
                3 -> "rd"
                else -> "th"
            }
        }

        @JvmStatic
        fun ordinalSuffix(day: Int): String {
            // Same rules as ordinalSuffixFallback. The double-scheme certificate uses this one.
            if (day in 11..13) return "th"
            return when (day % 10) {
                1 -> "st"
                2 -> "nd"
                3 -> "rd"
                else -> "th"
            }
        }

        // Copies the certificate to Downloads and offers to open it; returns the copy's path.
        @JvmStatic
        fun exportFdrCertificate(context: Context, filePath: String, filename: String): String {
            val sourceFile = File(filePath)
            // An empty string, not the input path, signals that the source file is missing.
            if (!sourceFile.exists()) return ""

            try {
                val downloadsDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                )
                // The result of mkdirs is not checked. If the folder still does not exist, opening
                // the output stream fails and ends in the catch below.
                if (!downloadsDir.exists()) downloadsDir.mkdirs()

                val destFile = File(downloadsDir, filename)
                // use closes both streams even if copying fails. A file of the same name already
                // in Downloads is overwritten.
                FileInputStream(sourceFile).use { inputStream ->
                    FileOutputStream(destFile).use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }

                // The authority is the package name plus .fileprovider. getUriForFile throws
                // IllegalArgumentException when the file lies outside the provider's configured
                // paths, and the outer catch then leads to returning filePath.
                val shareUri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", destFile)
                val sendIntent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(shareUri, "application/pdf")
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // A failure to show the chooser does not undo the copy, and the path of the copy
                // is still returned.
                try {
                    val chooser = Intent.createChooser(sendIntent, "Open FDR Certificate")
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
                    // Activity, such as the application context.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(chooser)
                } catch (e: Exception) {
                    // Ignore if no app can open it
                }

                return destFile.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Reached only when the copy or URI step threw. The caller then gets the unchanged
            // source path and not a path in Downloads.
            return filePath
        }

        @JvmStatic
        fun shareFdrCertificate(context: Context, filePath: String): Boolean {
            val file = File(filePath)
            // Returns false only for a missing file. Exceptions from getUriForFile or
            // startActivity are not caught and reach the caller.
            if (!file.exists()) return false

            val uri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                file
            )

            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                // The file is passed as a content URI in EXTRA_STREAM, and the read grant lets the
                // chosen app open it without its own storage permission.
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            val chooser = Intent.createChooser(intent, "Share FDR Certificate")
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
            return true
        }

        @JvmStatic
        fun exportDoubleCertificate(context: Context, filePath: String, filename: String): String {
            val sourceFile = File(filePath)
            // Follows the same copy, open and return rules as exportFdrCertificate: an empty
            // string for a missing source, the copy's path on success, and the source path after
            // an exception.
            if (!sourceFile.exists()) return ""

            try {
                val downloadsDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                )
                if (!downloadsDir.exists()) downloadsDir.mkdirs()

                val destFile = File(downloadsDir, filename)
                FileInputStream(sourceFile).use { inputStream ->
                    FileOutputStream(destFile).use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }

                val shareUri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", destFile)
                val sendIntent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(shareUri, "application/pdf")
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                try {
                    val chooser = Intent.createChooser(sendIntent, "Open Double Scheme Certificate")
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(chooser)
                } catch (e: Exception) {}

                return destFile.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return filePath
        }

        @JvmStatic
        fun shareDoubleSchemeCertificate(context: Context, filePath: String): Boolean {
            val file = File(filePath)
            // Same rules as shareFdrCertificate: false only when the file is missing, and any
            // other error propagates.
            if (!file.exists()) return false

            val uri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                file
            )

            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            val chooser = Intent.createChooser(intent, "Share Double Scheme Certificate")
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
            return true
        }

        /**
         * Builds a one-page FDR certificate PDF in the cache directory and returns its path.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun buildFdrCertificatePdf(context: Context, deposit: Map<*, *>): String {
            // Each field falls back to a fixed placeholder when its key is missing or null. Values
            // are read through toString, so numbers and strings both work.
            val id = deposit["id"]?.toString() ?: "FD-2026-001"
            val customerName = deposit["userName"]?.toString()?.uppercase() ?: "VALUED MEMBER"
            val nominee = deposit["nomineeName"]?.toString()?.uppercase() ?: "ACCOUNT HOLDER"
            val principalStr = deposit["principal"]?.toString() ?: "1000.00"
            // A principal that does not parse as a number is treated as 1000.0 for both the worded
            // and the numeric amount.
            val principal = principalStr.toDoubleOrNull() ?: 1000.0
            val rateStr = deposit["interestRate"]?.toString() ?: "10.0%"
            val monthsStr = deposit["months"]?.toString() ?: "12"
            val maturityAmountStr = deposit["maturityAmount"]?.toString() ?: "1100.00"
            val dateCreated = deposit["dateCreated"]?.toString() ?: "N/A"
            val currencySymbol = deposit["currencySymbol"]?.toString() ?: "$"

            // Parses a yyyy-MM-dd date and rebuilds it as the day with an ordinal suffix, the full
            // month name and the year; for example, day 22 becomes 22nd. A value that does not
            // parse, such as the N/A default, throws ParseException, and the raw string is shown
            // instead.
            val formattedIssueDate = try {
                val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val d = inputFormat.parse(dateCreated) ?: Date()
                val dayNoSuffix = SimpleDateFormat("d", Locale.US).format(d)
                val monthYear = SimpleDateFormat("MMMM yyyy", Locale.US).format(d)
                val suffix = ordinalSuffixFallback(dayNoSuffix.toInt())
                "$dayNoSuffix$suffix $monthYear"
            } catch (e: Exception) {
                dateCreated
            }

            // A months value that is not numeric falls back to 12.
            val tenureMonths = monthsStr.toIntOrNull() ?: 12
            // Unlike the issue date, an unparseable creation date makes the maturity date read
            // N/A.
            val formattedMaturityDate = try {
                val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val cal = Calendar.getInstance()
                val parsedDate = inputFormat.parse(dateCreated) ?: Date()
                cal.time = parsedDate
                // Calendar.add moves the month and clamps the day when the target month is
                // shorter, so a deposit started on day 31 can mature on a smaller day number.
                cal.add(Calendar.MONTH, tenureMonths)
                val d = cal.time
                val dayNoSuffix = SimpleDateFormat("d", Locale.US).format(d)
                val monthYear = SimpleDateFormat("MMMM yyyy", Locale.US).format(d)
                val suffix = ordinalSuffixFallback(dayNoSuffix.toInt())
                "$dayNoSuffix$suffix $monthYear"
            } catch (e: Exception) {
                "N/A"
            }

            // principal.toLong() drops the fraction, so 1000.75 is worded ONE THOUSAND DOLLARS
            // while the figure keeps the cents. Amounts without a word form print their digits:
            // 2500 gives 2500 DOLLARS.
            val wordedAmount = when (principal.toLong()) {
                1000L -> "ONE THOUSAND DOLLARS"
                5000L -> "FIVE THOUSAND DOLLARS"
                10000L -> "TEN THOUSAND DOLLARS"
                else -> "${principal.toLong()} DOLLARS"
            }
            // Example: a principal of 5000 with symbol $ gives FIVE THOUSAND DOLLARS ($5000.00).
            // Locale.US keeps a dot as the decimal separator whatever the device locale is.
            val formattedAmount = "$wordedAmount ($currencySymbol${String.format(Locale.US, "%.2f", principal)})"

            val pdfDocument = PdfDocument()
            // 595 by 842 points is an A4 page. Every coordinate below is in these points, with y
            // growing downward.
            val pageInfo = PdfDocument.PageInfo.Builder(595, 842, 1).create()
            val page = pdfDocument.startPage(pageInfo)
            val canvas = page.canvas

            // SOLID CREAM BACKGROUND
            val bgPaint = Paint().apply {
                color = Color.parseColor("#FDFBF7")
                style = Paint.Style.FILL
            }
            canvas.drawRect(0f, 0f, 595f, 842f, bgPaint)

            // DOUBLE GOLD BORDERS (Outer + inner premium lines)
            val borderPaint = Paint().apply {
                color = Color.parseColor("#C5A059")
                style = Paint.Style.STROKE
                strokeWidth = 5f
                isAntiAlias = true
            }
            // The three frames are inset by 18, 24 and 28 points, nested from the thickest on the
            // outside to the thinnest on the inside.
            canvas.drawRect(18f, 18f, 577f, 824f, borderPaint)

            val innerBorderPaint = Paint().apply {
                color = Color.parseColor("#D4AF37")
                style = Paint.Style.STROKE
                strokeWidth = 1.5f
                isAntiAlias = true
            }
            canvas.drawRect(24f, 24f, 571f, 818f, innerBorderPaint)

            val extraBorderPaint = Paint().apply {
                color = Color.parseColor("#997A3D")
                style = Paint.Style.STROKE
                strokeWidth = 0.8f
                isAntiAlias = true
            }
            canvas.drawRect(28f, 28f, 567f, 814f, extraBorderPaint)

            // DECORATIVE CORNER DOTS
            drawCornerDotLegacy(canvas, 24f, 24f)
            drawCornerDotLegacy(canvas, 571f, 24f)
            drawCornerDotLegacy(canvas, 24f, 818f)
            drawCornerDotLegacy(canvas, 571f, 818f)

            // 297 is the horizontal middle of the 595-point page, rounded down, and every centred
            // item uses it.
            val centerX = 297f
            val currentY = 48f

            // LOGO (appicon.jpg asset, gold circle otherwise)
            val logoBitmap = loadAssetBitmapLegacy(context,"appicon.jpg")
            // The logo fills a 44-point square centred on the page from y 48 to 92. The fallback
            // circle at y 70 with radius 22 covers the same square.
            if (logoBitmap != null) {
                val logoRect = RectF(centerX - 22f, currentY, centerX + 22f, currentY + 44f)
                // save and restore bracket the rounded clip, so the clip applies only to the logo
                // and not to anything drawn afterwards.
                canvas.save()
                val path = Path()
                path.addRoundRect(logoRect, 8f, 8f, Path.Direction.CW)
                canvas.clipPath(path)
                canvas.drawBitmap(logoBitmap, null, logoRect, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
                canvas.restore()

                val iconBorder = Paint().apply {
                    color = Color.parseColor("#D4AF37")
                    style = Paint.Style.STROKE
                    strokeWidth = 1.8f
                    isAntiAlias = true
                }
                canvas.drawRoundRect(logoRect, 8f, 8f, iconBorder)
            } else {
                val logoCircle = Paint().apply {
                    color = Color.parseColor("#D4AF37")
                    style = Paint.Style.FILL
                    isAntiAlias = true
                }
                canvas.drawCircle(centerX, 70f, 22f, logoCircle)
            }

            // HEADER TITLE
            val ornamentPaint = Paint().apply {
                color = Color.parseColor("#C5A059")
                strokeWidth = 1.2f
                isAntiAlias = true
            }
            // Short rules on either side of the title sit 7 points above its baseline at 122.
            canvas.drawLine(50f, 115f, 140f, 115f, ornamentPaint)
            canvas.drawLine(455f, 115f, 545f, 115f, ornamentPaint)

            val titlePaint = Paint().apply {
                color = Color.parseColor("#5C4033")
                textSize = 20f
                typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD)
                isAntiAlias = true
                textAlign = Paint.Align.CENTER
                letterSpacing = 0.05f
            }
            canvas.drawText("FIXED DEPOSIT CERTIFICATE", centerX, 122f, titlePaint)

            val labelPaint = Paint().apply {
                color = Color.parseColor("#1A1A1A")
                textSize = 10.5f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                isAntiAlias = true
            }
            val valuePaint = Paint().apply {
                color = Color.parseColor("#1A1A1A")
                textSize = 10.5f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
                isAntiAlias = true
            }
            val dividerPaint = Paint().apply {
                color = Color.parseColor("#E5E0D8")
                strokeWidth = 0.8f
            }

            val col1x = 45f
            val col2x = 180f
            // Nine rows at 27-point steps put the baselines at 155, 182 and so on up to 371. After
            // the loop rowY is 398, where the terms heading starts.
            var rowY = 155f
            val rowSpacing = 27f

            val periodMonths = monthsStr.toIntOrNull() ?: 12
            val rowLabels = listOf(
                "Certificate Number:" to id,
                "Date of Issue:" to formattedIssueDate,
                "Customer Name:" to customerName,
                "Deposit Amount:" to formattedAmount,
                "Maturity Period:" to run {
                    // Whole years are shown only for multiples of 12 from 12 upward: 24 gives 2
                    // Years (24 Months), 18 gives 18 Months, and 0 gives 0 Months.
                    if (periodMonths >= 12 && periodMonths % 12 == 0) "${periodMonths / 12} Years ($periodMonths Months)"
                    else "$periodMonths Months"
                },
                "Maturity Date:" to formattedMaturityDate,
                "Interest Rate (p.a.):" to "$rateStr (Fixed Return)",
                "Maturity Value:" to "$currencySymbol$maturityAmountStr (Fixed Deposit estimate)",
                "Nominee:" to nominee
            )

            for ((labelText, valueText) in rowLabels) {
                canvas.drawText(labelText, col1x, rowY, labelPaint)
                // The customer name is printed in the bold label style
                val rowValuePaint = if (labelText == "Customer Name:") labelPaint else valuePaint
                canvas.drawText(valueText, col2x, rowY, rowValuePaint)
                // Each divider sits 7 points below its row's baseline and spans the text area from
                // x 45 to 550.
                canvas.drawLine(45f, rowY + 7f, 550f, rowY + 7f, dividerPaint)
                rowY += rowSpacing
            }

            // TERMS AND CONDITIONS
            canvas.drawText("Terms and Conditions:", col1x, rowY, labelPaint)
            val termsPaint = Paint().apply {
                color = Color.parseColor("#333333")
                textSize = 9.5f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
                isAntiAlias = true
            }
            val termLines = listOf(
                "This deposit is non-transferable and subject to the terms of the FDR Scheme.",
                "Pre-mature withdrawal penalty may apply. This certificate must be presented",
                "upon maturity. TCA applies."
            )
            // The terms start on the heading's own baseline in the second column and drop 13
            // points per line, so with the default nine rows they end at 424.
            var termY = rowY
            for (line in termLines) {
                canvas.drawText(line, col2x, termY, termsPaint)
                termY += 13f
            }

            // BENEFIT DETAILS
            val boldP = Paint().apply {
                this.color = Color.parseColor("#1A1A1A")
                this.textSize = 9.5f
                this.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                this.isAntiAlias = true
            }
            val normalP = Paint().apply {
                this.color = Color.parseColor("#333333")
                this.textSize = 9.5f
                this.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
                this.isAntiAlias = true
            }
            // The benefit lines use fixed baselines at 442 and 456, independent of rowY. The gap
            // after 424 fits only the default nine rows, so adding rows would push the terms into
            // this text.
            canvas.drawText("Benefit Details: ", col1x, 442f, boldP)
            canvas.drawText(
                "This scheme yields fixed returns over the deposit period",
                col1x + boldP.measureText("Benefit Details: "), 442f, normalP
            )
            canvas.drawText("through fixed interest and compounding returns (subject to T&C).", col1x, 456f, normalP)

            // BOTTOM SIGNATURES & SEAL
            val captionPaint = Paint().apply {
                color = Color.parseColor("#4A4A4A")
                textSize = 9.5f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                isAntiAlias = true
            }
            val linePaint = Paint().apply {
                color = Color.parseColor("#999999")
                strokeWidth = 1.0f
            }

            // SIGNATURE (signature.png asset, drawn text otherwise)
            val signatureBitmap = loadAssetBitmapLegacy(context, "signature.png")
            // The signature image is stretched into a 120 by 28 rectangle whatever its own size.
            // When no asset decodes, italic text is drawn in its place.
            if (signatureBitmap != null) {
                val sigRect = RectF(50f, 554f, 170f, 582f)
                canvas.drawBitmap(signatureBitmap, null, sigRect, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
            } else {
                val sigFallback = Paint().apply {
                    color = Color.parseColor("#0B2545")
                    textSize = 20f
                    typeface = Typeface.create(Typeface.SERIF, Typeface.ITALIC)
                    isAntiAlias = true
                }
                canvas.drawText("Casey R. Signed", 60f, 580f, sigFallback)
            }
            // SIGNATURE LINES AND CAPTIONS
            canvas.drawLine(50f, 586f, 210f, 586f, linePaint)
            canvas.drawText("Authorised Signatory for HARBOR", 50f, 600f, captionPaint)

            val cusNamePaint = Paint().apply {
                color = Color.parseColor("#0B2545")
                textSize = 11f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                isAntiAlias = true
            }
            // The customer's name sits above the second signature line in place of a signature.
            canvas.drawText(customerName, 255f, 578f, cusNamePaint)
            canvas.drawLine(255f, 586f, 400f, 586f, linePaint)
            canvas.drawText("Customer Signature", 255f, 600f, captionPaint)

            // OFFICIAL SEAL (seal.png asset, drawn seal otherwise)
            val sealBitmap = loadAssetBitmapLegacy(context, "seal.png")
            if (sealBitmap != null) {
                // The 70-point square is centred on 485, 570, the same centre as the drawn
                // fallback seal.
                val sealRect = RectF(450f, 535f, 520f, 605f)
                canvas.drawBitmap(sealBitmap, null, sealRect, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
            } else {
                val sealCircle = Paint().apply {
                    color = Color.parseColor("#C5A059")
                    style = Paint.Style.FILL
                    isAntiAlias = true
                }
                // The fallback seal is drawn as a 38-point disc, then a 34-point ring, then a
                // 32-point disc, all around one centre, in that order so the ring shows between
                // the two discs.
                canvas.drawCircle(485f, 570f, 38f, sealCircle)
                val sealRing = Paint().apply {
                    color = Color.parseColor("#8B6508")
                    style = Paint.Style.STROKE
                    strokeWidth = 2.0f
                    isAntiAlias = true
                }
                canvas.drawCircle(485f, 570f, 34f, sealRing)
                val sealFill = Paint().apply {
                    color = Color.parseColor("#DFB86C")
                    style = Paint.Style.FILL
                    isAntiAlias = true
                }
                canvas.drawCircle(485f, 570f, 32f, sealFill)

                val sealTextPaint = Paint().apply {
                    color = Color.parseColor("#4A3205")
                    textSize = 7.5f
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                    isAntiAlias = true
                    textAlign = Paint.Align.CENTER
                }
                // Three centred words, 9 points apart, are placed around the seal's centre height
                // of 570.
                canvas.drawText("HARBOR", 485f, 564f, sealTextPaint)
                canvas.drawText("OFFICIAL", 485f, 573f, sealTextPaint)
                canvas.drawText("SEAL", 485f, 582f, sealTextPaint)
            }

            // FOOTER
            val footerPaint = Paint().apply {
                color = Color.parseColor("#666666")
                textSize = 9.5f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                isAntiAlias = true
                textAlign = Paint.Align.CENTER
                letterSpacing = 0.05f
            }
            canvas.drawText("harbor.example", centerX, 807f, footerPaint)

            // The page must be finished before writeTo is called, and nothing may be drawn on its
            // canvas after this line.
            pdfDocument.finishPage(page)

            val safeIdPattern = Pattern.compile("[^a-zA-Z0-9]")
            // Every character other than an ASCII letter or digit becomes an underscore, so the id
            // cannot add path separators to the file name. Example: FD/12 A becomes FD_12_A.
            val safeIdStr = safeIdPattern.matcher(id).replaceAll("_")
            val filename = "FDR_Certificate_$safeIdStr.pdf"
            // The file is written to the cache directory and replaces any earlier certificate with
            // the same id.
            val file = File(context.cacheDir, filename)
            try {
                file.outputStream().use { pdfDocument.writeTo(it) }
            } finally {
                // close runs whether or not writing succeeded, and a write error still propagates
                // as the declared IOException.
                pdfDocument.close()
            }

            return file.absolutePath
        }

        //Designs Double Scheme layout
        @JvmStatic
        @Throws(IOException::class)
        fun buildDoubleCertificatePdf(context: Context, deposit: Map<*, *>): String {
            // Reads the same keys as the FDR builder except interestRate, and its defaults assume
            // a 60-month term.
            val id = deposit["id"]?.toString() ?: "DBL-2026-001"
            val customerName = deposit["userName"]?.toString()?.uppercase() ?: "VALUED MEMBER"
            val nominee = deposit["nomineeName"]?.toString()?.uppercase() ?: "ACCOUNT HOLDER"
            val principalStr = deposit["principal"]?.toString() ?: "1000.00"
            val principal = principalStr.toDoubleOrNull() ?: 1000.0
            val monthsStr = deposit["months"]?.toString() ?: "60"
            val maturityAmountStr = deposit["maturityAmount"]?.toString() ?: "2000.00"
            val dateCreated = deposit["dateCreated"]?.toString() ?: "N/A"
            val currencySymbol = deposit["currencySymbol"]?.toString() ?: "$"

            val formattedIssueDate = try {
                val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val d = inputFormat.parse(dateCreated) ?: Date()
                val dayNoSuffix = SimpleDateFormat("d", Locale.US).format(d)
                val monthYear = SimpleDateFormat("MMMM yyyy", Locale.US).format(d)
                // Uses ordinalSuffix, while the FDR builder uses ordinalSuffixFallback; both give
                // the same suffixes.
                val suffix = ordinalSuffix(dayNoSuffix.toInt())
                "$dayNoSuffix$suffix $monthYear"
            } catch (e: Exception) {
                dateCreated
            }

            val tenureMonths = monthsStr.toIntOrNull() ?: 60
            val formattedMaturityDate = try {
                val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val cal = Calendar.getInstance()
                val parsedDate = inputFormat.parse(dateCreated) ?: Date()
                cal.time = parsedDate
                // The maturity date follows the months value, which defaults to 60 here.
                cal.add(Calendar.MONTH, tenureMonths)
                val d = cal.time
                val dayNoSuffix = SimpleDateFormat("d", Locale.US).format(d)
                val monthYear = SimpleDateFormat("MMMM yyyy", Locale.US).format(d)
                val suffix = ordinalSuffix(dayNoSuffix.toInt())
                "$dayNoSuffix$suffix $monthYear"
            } catch (e: Exception) {
                "N/A"
            }

            val wordedAmount = when (principal.toLong()) {
                1000L -> "ONE THOUSAND DOLLARS"
                2000L -> "TWO THOUSAND DOLLARS"
                5000L -> "FIVE THOUSAND DOLLARS"
                10000L -> "TEN THOUSAND DOLLARS"
                else -> "${principal.toLong()} DOLLARS"
            }
            // Here the figure comes first and the words follow in brackets. Example: 2000 with
            // symbol $ gives $2000.00 (TWO THOUSAND DOLLARS).
            val formattedAmount = "$currencySymbol${String.format(Locale.US, "%.2f", principal)} ($wordedAmount)"

            val pdfDocument = PdfDocument()
            val pageInfo = PdfDocument.PageInfo.Builder(595, 842, 1).create()
            val page = pdfDocument.startPage(pageInfo)
            val canvas = page.canvas

            // SOLID CREAM BACKGROUND
            val bgPaint = Paint().apply {
                color = Color.parseColor("#FDFBF7")
                style = Paint.Style.FILL
            }
            canvas.drawRect(0f, 0f, 595f, 842f, bgPaint)

            // DOUBLE GOLD BORDERS
            val borderPaint = Paint().apply {
                color = Color.parseColor("#C5A059")
                style = Paint.Style.STROKE
                strokeWidth = 5f
                isAntiAlias = true
            }
            canvas.drawRect(18f, 18f, 577f, 824f, borderPaint)

            val innerBorderPaint = Paint().apply {
                color = Color.parseColor("#D4AF37")
                style = Paint.Style.STROKE
                strokeWidth = 1.5f
                isAntiAlias = true
            }
            canvas.drawRect(24f, 24f, 571f, 818f, innerBorderPaint)

            val extraBorderPaint = Paint().apply {
                color = Color.parseColor("#997A3D")
                style = Paint.Style.STROKE
                strokeWidth = 0.8f
                isAntiAlias = true
            }
            canvas.drawRect(28f, 28f, 567f, 814f, extraBorderPaint)

            // DECORATIVE CORNER DOTS
            drawCornerDot(canvas, 24f, 24f)
            drawCornerDot(canvas, 571f, 24f)
            drawCornerDot(canvas, 24f, 818f)
            drawCornerDot(canvas, 571f, 818f)

            val centerX = 297f
            val currentY = 48f

            // LOGO (appicon.jpg asset, gold circle otherwise)
            val logoBitmap = loadAssetBitmap(context, "appicon.jpg")
            if (logoBitmap != null) {
                val logoRect = RectF(centerX - 22f, currentY, centerX + 22f, currentY + 44f)
                canvas.save()
                val path = Path()
                path.addRoundRect(logoRect, 8f, 8f, Path.Direction.CW)
                canvas.clipPath(path)
                canvas.drawBitmap(logoBitmap, null, logoRect, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
                canvas.restore()

                val iconBorder = Paint().apply {
                    color = Color.parseColor("#D4AF37")
                    style = Paint.Style.STROKE
                    strokeWidth = 1.8f
                    isAntiAlias = true
                }
                canvas.drawRoundRect(logoRect, 8f, 8f, iconBorder)
            } else {
                val logoCircle = Paint().apply {
                    color = Color.parseColor("#D4AF37")
                    style = Paint.Style.FILL
                    isAntiAlias = true
                }
                canvas.drawCircle(centerX, 70f, 22f, logoCircle)
            }

            // HEADER TITLE
            val ornamentPaint = Paint().apply {
                color = Color.parseColor("#C5A059")
                strokeWidth = 1.2f
                isAntiAlias = true
            }
            canvas.drawLine(50f, 115f, 140f, 115f, ornamentPaint)
            canvas.drawLine(455f, 115f, 545f, 115f, ornamentPaint)

            val titlePaint = Paint().apply {
                color = Color.parseColor("#5C4033")
                // The title is 18 points here, against 20 on the FDR certificate, and the longer
                // heading is centred on the same line.
                textSize = 18f
                typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD)
                isAntiAlias = true
                textAlign = Paint.Align.CENTER
                letterSpacing = 0.05f
            }
            canvas.drawText("FIXED DEPOSIT 2X SCHEME CERTIFICATE", centerX, 122f, titlePaint)

            val labelPaint = Paint().apply {
                color = Color.parseColor("#1A1A1A")
                textSize = 10.5f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                isAntiAlias = true
            }
            val valuePaint = Paint().apply {
                color = Color.parseColor("#1A1A1A")
                textSize = 10.5f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
                isAntiAlias = true
            }
            val dividerPaint = Paint().apply {
                color = Color.parseColor("#E5E0D8")
                strokeWidth = 0.8f
            }

            val col1x = 45f
            val col2x = 180f
            var rowY = 155f
            val rowSpacing = 27f

            // The tenure and return-rate rows are fixed text. Only the maturity date and maturity
            // value rows depend on the months and maturityAmount fields.
            val rowLabels = listOf(
                "Certificate Number:" to id,
                "Date of Issue:" to formattedIssueDate,
                "Customer Name:" to customerName,
                "Principal Deposit:" to formattedAmount,
                "Tenure Duration:" to "5 Years (60 Months)",
                "Maturity Date:" to formattedMaturityDate,
                "Return Rate:" to "100% Return (Money Doubles)",
                "Maturity Value:" to "$currencySymbol$maturityAmountStr (2x Guaranteed Payout)",
                "Nominee:" to nominee
            )

            for ((labelText, valueText) in rowLabels) {
                canvas.drawText(labelText, col1x, rowY, labelPaint)
                // The customer name is printed in the bold label style
                val rowValuePaint = if (labelText == "Customer Name:") labelPaint else valuePaint
                canvas.drawText(valueText, col2x, rowY, rowValuePaint)
                canvas.drawLine(45f, rowY + 7f, 550f, rowY + 7f, dividerPaint)
                rowY += rowSpacing
            }

            // TERMS AND CONDITIONS
            canvas.drawText("Terms and Conditions:", col1x, rowY, labelPaint)
            val termsPaint = Paint().apply {
                color = Color.parseColor("#333333")
                textSize = 9.5f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
                isAntiAlias = true
            }
            val termLines = listOf(
                "This Fixed deposit 2X scheme is subject to 5 years maturity terms.",
                "Pre-mature withdrawal penalty may apply. Certificate must be presented",
                "upon maturity. TCA applies."
            )
            // Uses the same layout as the FDR certificate: with nine rows the terms run from 398
            // to 424, just above the fixed benefit lines at 442.
            var termY = rowY
            for (line in termLines) {
                canvas.drawText(line, col2x, termY, termsPaint)
                termY += 13f
            }

            // BENEFIT DETAILS
            val boldP = Paint().apply {
                this.color = Color.parseColor("#1A1A1A")
                this.textSize = 9.5f
                this.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                this.isAntiAlias = true
            }
            val normalP = Paint().apply {
                this.color = Color.parseColor("#333333")
                this.textSize = 9.5f
                this.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
                this.isAntiAlias = true
            }
            canvas.drawText("Benefit Details: ", col1x, 442f, boldP)
            canvas.drawText(
                "This scheme guarantees 2x double returns upon completing 5 years",
                col1x + boldP.measureText("Benefit Details: "), 442f, normalP
            )
            canvas.drawText("of term deposit (subject to T&C).", col1x, 456f, normalP)

            // BOTTOM SIGNATURES & SEAL
            val captionPaint = Paint().apply {
                color = Color.parseColor("#4A4A4A")
                textSize = 9.5f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                isAntiAlias = true
            }
            val linePaint = Paint().apply {
                color = Color.parseColor("#999999")
                strokeWidth = 1.0f
            }

            // SIGNATURE (signature.png asset, drawn text otherwise)
            val signatureBitmap = loadAssetBitmap(context, "signature.png")
            if (signatureBitmap != null) {
                val sigRect = RectF(50f, 554f, 170f, 582f)
                canvas.drawBitmap(signatureBitmap, null, sigRect, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
            } else {
                val sigFallback = Paint().apply {
                    color = Color.parseColor("#0B2545")
                    textSize = 20f
                    typeface = Typeface.create(Typeface.SERIF, Typeface.ITALIC)
                    isAntiAlias = true
                }
                canvas.drawText("Casey R. Signed", 60f, 580f, sigFallback)
            }
            // SIGNATURE LINES AND CAPTIONS
            canvas.drawLine(50f, 586f, 210f, 586f, linePaint)
            canvas.drawText("Authorised Signatory for HARBOR", 50f, 600f, captionPaint)

            val cusNamePaint = Paint().apply {
                color = Color.parseColor("#0B2545")
                textSize = 11f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                isAntiAlias = true
            }
            canvas.drawText(customerName, 255f, 578f, cusNamePaint)
            canvas.drawLine(255f, 586f, 400f, 586f, linePaint)
            canvas.drawText("Customer Signature", 255f, 600f, captionPaint)

            // OFFICIAL SEAL (seal.png asset, drawn seal otherwise)
            val sealBitmap = loadAssetBitmap(context, "seal.png")
            if (sealBitmap != null) {
                val sealRect = RectF(450f, 535f, 520f, 605f)
                canvas.drawBitmap(sealBitmap, null, sealRect, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
            } else {
                val sealCircle = Paint().apply {
                    color = Color.parseColor("#C5A059")
                    style = Paint.Style.FILL
                    isAntiAlias = true
                }
                canvas.drawCircle(485f, 570f, 38f, sealCircle)
                val sealRing = Paint().apply {
                    color = Color.parseColor("#8B6508")
                    style = Paint.Style.STROKE
                    strokeWidth = 2.0f
                    isAntiAlias = true
                }
                canvas.drawCircle(485f, 570f, 34f, sealRing)
                val sealFill = Paint().apply {
                    color = Color.parseColor("#DFB86C")
                    style = Paint.Style.FILL
                    isAntiAlias = true
                }
                canvas.drawCircle(485f, 570f, 32f, sealFill)

                val sealTextPaint = Paint().apply {
                    color = Color.parseColor("#4A3205")
                    textSize = 7.5f
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                    isAntiAlias = true
                    textAlign = Paint.Align.CENTER
                }
                canvas.drawText("HARBOR", 485f, 564f, sealTextPaint)
                canvas.drawText("OFFICIAL", 485f, 573f, sealTextPaint)
                canvas.drawText("SEAL", 485f, 582f, sealTextPaint)
            }

            // FOOTER
            val footerPaint = Paint().apply {
                color = Color.parseColor("#666666")
                textSize = 9.5f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                isAntiAlias = true
                textAlign = Paint.Align.CENTER
                letterSpacing = 0.05f
            }
            canvas.drawText("harbor.example", centerX, 807f, footerPaint)

            pdfDocument.finishPage(page)

            val safeIdPattern = Pattern.compile("[^a-zA-Z0-9]")
            val safeIdStr = safeIdPattern.matcher(id).replaceAll("_")
            // The prefix differs from the FDR file's, so the two certificates for one id do not
            // replace each other in the cache directory.
            val filename = "Double_Scheme_Certificate_$safeIdStr.pdf"
            val file = File(context.cacheDir, filename)
            try {
                file.outputStream().use { pdfDocument.writeTo(it) }
            } finally {
                pdfDocument.close()
            }

            return file.absolutePath
        }

        @JvmStatic
        fun drawCornerDotLegacy(canvas: Canvas, cx: Float, cy: Float) {
            // A new Paint is created on each call. The dot is a filled circle of radius 3 centred
            // on the given point, and the builders place it on the corners of the 24-point frame.
            val paint = Paint().apply {
                color = Color.parseColor("#C5A059")
                style = Paint.Style.FILL
                isAntiAlias = true
            }
            canvas.drawCircle(cx, cy, 3f, paint)
        }

        @JvmStatic
        fun drawCornerDot(canvas: Canvas, cx: Float, cy: Float) {
            // Draws the same dot as drawCornerDotLegacy.
            val paint = Paint().apply {
                color = Color.parseColor("#C5A059")
                style = Paint.Style.FILL
                isAntiAlias = true
            }
            canvas.drawCircle(cx, cy, 3f, paint)
        }

        @JvmStatic
        fun loadAssetBitmap(context: Context, filename: String): Bitmap? {
            // First tries the folder where Flutter packs app assets inside the APK, then a plain
            // assets folder.
            val possiblePaths = listOf(
                "flutter_assets/assets/$filename",
                "assets/$filename"
            )
            var bitmap: Bitmap? = null
            for (path in possiblePaths) {
                try {
                    // open throws when the path is absent, and the catch moves on to the next
                    // path. Returning from inside use still closes the stream.
                    context.assets.open(path).use { inputStream ->
                        bitmap = BitmapFactory.decodeStream(inputStream)
                        // decodeStream returns null for data it cannot decode, so an undecodable
                        // file also moves on to the next path.
                        if (bitmap != null) return bitmap
                    }
                } catch (e: Exception) {
                    // Try next possible asset path
                }
            }
            // Returns null when no path held a decodable image.
            return bitmap
        }

        @JvmStatic
        fun loadAssetBitmapLegacy(context: Context, filename: String): Bitmap? {
            // Same search order and outcomes as loadAssetBitmap.
            val possiblePaths = listOf(
                "flutter_assets/assets/$filename",
                "assets/$filename"
            )
            var bitmap: Bitmap? = null
            for (path in possiblePaths) {
                try {
                    context.assets.open(path).use { inputStream ->
                        bitmap = BitmapFactory.decodeStream(inputStream)
                        if (bitmap != null) return bitmap
                    }
                } catch (e: Exception) {
                    // Try next possible asset path
                }
            }
            return bitmap
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun getChallenge(request: JSONObject): ByteArray {
            // optString returns the empty default when the key is missing, so a missing challenge
            // and an empty one throw the same JSONException.
            val challengeB64 = request.optString("challenge", "")
            if (challengeB64.length == 0) {
                throw JSONException("Challenge not found in request or is unexpectedly empty")
            }
            // Decodes URL-safe Base64 that may lack trailing padding. Malformed input makes
            // Base64.decode throw IllegalArgumentException, which is not a JSONException.
            return Base64.decode(challengeB64, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
        }

        @JvmStatic
        fun getRoundedCornerInfo(display: Display, corner: Int): RoundedCornerInfo? {
            if (Build.VERSION.SDK_INT >= 31) {
                // Display.getRoundedCorner exists only from API 31 and returns null for a corner
                // the screen does not round.
                val roundedCorner = display.getRoundedCorner(corner)
                if (roundedCorner == null) {
                    return null
                }
                val position = roundedCorner.getPosition()
                return RoundedCornerInfo(
                    when (position) {
                        // Positions map one-to-one onto the same numbers, following
                        // RoundedCorner's constants: top-left 0, top-right 1, bottom-right 2,
                        // bottom-left 3. Any other value throws.
                        0 -> 0
                        1 -> 1
                        2 -> 2
                        3 -> 3
                        else -> throw IllegalArgumentException(
                            "Invalid position: " + position
                        )
                    },
                    roundedCorner.getRadius(),
                    roundedCorner.getCenter()
                )
            }
            // Older releases give no corner information, so the result is null.
            return null
        }

        @JvmStatic
        fun getPickImagesLimit(pickerIntentSource: PickerIntentSource): Int {
            // limit may be null, which the check below treats the same as asking for the maximum.
            val limit = pickerIntentSource.limit
            val sdk = Build.VERSION.SDK_INT
            val maxLimit =
                if (sdk < 33 && (sdk < 30 || VersionInfo.extensionVersion() < 2)) {
                    Int.MAX_VALUE
                } else {
                    MediaStore.getPickImagesMaxLimit()
                }
            // A limit at or above the cap, or no limit, gives the cap itself. Example: with a cap
            // of 100, a limit of 5 gives 5 and a limit of 500 gives 100.
            return if ((limit == null) || (limit >= maxLimit)) {
                maxLimit
            } else {
                // toIntExact throws ArithmeticException if the value does not fit an Int. Here the
                // value is already below the cap, so only a limit under Int.MIN_VALUE can fail.
                Math.toIntExact(limit)
            }
        }
    }
}
