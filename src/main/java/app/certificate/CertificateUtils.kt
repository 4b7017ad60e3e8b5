/*
 * Collects static helpers in one companion object: drawing a one-page certificate PDF into the
 * cache directory and then copying, opening or sharing it through FileProvider; saving or sharing
 * a bundled QR image; reading size-prefixed fields from a Parcel; deep equality and hashing; and
 * key-event, text and window helpers that branch on the API level. The Parcel readers share one
 * pattern: readSize decodes the header, the value is read, and then the position is forced to
 * start plus size. validateObjectHeader returns the end offset that ensureAtEnd later checks.
 * savePdfToDownloads and shareFile take the path that generateCertificatePdf returns.
 */
package app.certificate

import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.icu.text.DecimalFormatSymbols
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.InputType
import android.text.TextPaint
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.util.Log
import android.util.SparseArray
import android.view.ActionMode
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.datastore.preferences.protobuf.ByteString
import callbacks.ContinuationWrapper
import checks.Preconditions
import collections.CollectionCapacity
import app.util.AppUtils
import continuations.ContinuationCallback
import credentials.CreateCredentialFailure
import credentials.CreateCredentialUnknownException
import credentials.GetCredentialFailure
import credentials.GetCredentialUnknownException
import display.WindowMetricsListener
import domerrors.DomErrorCode
import errors.ExceptionWithDetails
import domexceptions.CreateDomExceptionFactory
import domexceptions.GetDomExceptionFactory
import typeerrors.UnknownTypeException
import insets.WindowInsetsApi30Helper
import jobs.ContinuationHost
import jvm.ClassReference
import metrics.DisplayMetricsUpdater
import outline.Outlines
import parcel.ParcelReadException
import platform.AndroidVersion
import reflect.KClassRef
import reflection.SuppressedMethodHolder
import safeparcel.SafeParcelable
import streams.ByteReader
import streams.ByteWriter
import text.TextLayoutParams
import view.KeyEventTagHolder
import view.TextViewApi28Helper
import view.UnhandledKeyListener
import view.ViewCompatHelper
import view.WindowInsetsBuilderApi29
import view.WindowInsetsBuilderApi30
import view.WindowInsetsBuilderApi31
import view.WindowInsetsBuilderApi34
import view.WindowInsetsBuilderApi35
import view.WindowInsetsBuilderApi36
import view.WindowInsetsBuilderBase
import view.WindowInsetsHolder
import widget.ActionModeCallbackWrapper
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

abstract class CertificateUtils {

    abstract fun viewById(id: Int): View?

    abstract fun isReady(): Boolean

    abstract fun perform()

    companion object {
        @JvmField
        var appContext: Context? = null

        @JvmField
        var cachedFlag: Boolean? = null

        // Set to true after the first reflective lookup of the action bar's menu-key method, even
        // when that lookup fails. A missing method is therefore searched for only once per
        // process, and menuKeyMethod stays null from then on.
        @JvmField
        var menuKeyMethodResolved: Boolean = false

        // Holds the method found by the lookup in dispatchKeyEvent, or null. It is resolved
        // against the class of the first action bar seen and reused for every later menu-key
        // event.
        @JvmField
        var menuKeyMethod: Method? = null

        // Works like menuKeyMethodResolved for the Dialog listener field: once set, the
        // declared-field lookup is never repeated, whether or not it succeeded.
        @JvmField
        var keyListenerFieldResolved: Boolean = false

        // Holds the Dialog's private key-listener field, made accessible once, or null when the
        // field does not exist on this platform build.
        @JvmField
        var keyListenerField: Field? = null

        // Produces a hash that agrees with deepEquals. Containers are hashed by recursing into
        // their elements, and -0.0 is hashed like 0.0 in both arrays and boxed values, so values
        // that deepEquals treats as equal get equal hashes. A null value hashes to 0.
        @JvmStatic
        fun deepHashCode(value: Any?): Int {
            if (value == null) {
                return 0
            }
            // The byte, int and long arrays have no float edge cases, so the standard content hash
            // is enough. Two arrays with the same elements hash alike even though they are
            // different objects.
            if (value is ByteArray) {
                return Arrays.hashCode(value)
            }
            if (value is IntArray) {
                return Arrays.hashCode(value)
            }
            if (value is LongArray) {
                return Arrays.hashCode(value)
            }
            // Seed of 1 and multiplier of 31, the same scheme List.hashCode uses. For example, a
            // list [1, 2] gives 1*31+1 = 32, then 32*31+2 = 994.
            var hash = 1
            if (value is DoubleArray) {
                for (element in value) {
                    var item = element
                    val next = hash * 31
                    // Treat -0.0 the same as 0.0.
                    if (item == 0.0) {
                        item = 0.0
                    }
                    // toBits maps every NaN to one canonical bit pattern, so all NaN elements hash
                    // alike, which matches doubleEquals treating NaN as equal to NaN.
                    val bits = item.toBits()
                    // The 64 bits are folded into 32 by XORing the high half onto the low half
                    // before the result is added to the running hash.
                    hash = next + (bits xor (bits ushr 32)).toInt()
                }
                return hash
            }
            if (value is FloatArray) {
                for (element in value) {
                    var item = element
                    val next = hash * 31
                    if (item == 0.0f) {
                        item = 0.0f
                    }
                    hash = next + item.toBits()
                }
                return hash
            }
            // Object arrays recurse element by element, so nested arrays are hashed by content
            // rather than by identity.
            if (value is Array<*>) {
                for (element in value) {
                    hash = hash * 31 + deepHashCode(element)
                }
                return hash
            }
            // Lists use the same running formula as arrays, so a list and an array holding the
            // same elements produce the same number.
            if (value is List<*>) {
                val iterator = value.iterator()
                while (iterator.hasNext()) {
                    hash = hash * 31 + deepHashCode(iterator.next())
                }
                return hash
            }
            // Each entry adds deepHashCode(value) XOR 31*deepHashCode(key). Since addition does
            // not depend on order, two maps with the same entries in a different iteration order
            // hash alike. Example: {1=2} gives keyHash 31, and 2 XOR 31 = 29.
            if (value is Map<*, *>) {
                var mapHash = 0
                for (entry in value.entries) {
                    val keyHash = deepHashCode(entry.key) * 31
                    mapHash += deepHashCode(entry.value) xor keyHash
                }
                return mapHash
            }
            // A boxed Double or Float gets the same zero normalisation as array elements, so a
            // boxed -0.0 and a boxed 0.0 hash alike.
            if (value is Double) {
                val bits = (if (value != 0.0) value else 0.0).toBits()
                return (bits xor (bits ushr 32)).toInt()
            }
            if (value is Float) {
                return (if (value != 0.0f) value else 0.0f).toBits()
            }
            // Any other type falls back to its own hashCode. This covers strings, integers and
            // custom classes.
            return value.hashCode()
        }

        // Rebuilds an object from bytes written by Parcel.marshall. The creator must produce a
        // SafeParcelable, or the cast throws ClassCastException.
        @JvmStatic
        fun deserializeFromBytes(bytes: ByteArray, creator: Parcelable.Creator<*>): SafeParcelable {
            Preconditions.checkNotNull(creator)
            val parcel = Parcel.obtain()
            parcel.unmarshall(bytes, 0, bytes.size)
            // unmarshall leaves the read position at the end of the data, so it must be rewound to
            // 0 before the creator can read anything.
            parcel.setDataPosition(0)
            val result = creator.createFromParcel(parcel) as SafeParcelable
            // The parcel goes back to the pool only after the creator has finished reading from
            // it.
            parcel.recycle()
            return result
        }

        // Runs only below API 28. It returns true when the key of this event was captured earlier
        // for a view and has not yet been released, and false otherwise, including when the same
        // event object is seen a second time.
        @JvmStatic
        fun dispatchBeforeCallback(view: View, event: KeyEvent): Boolean {
            if (Build.VERSION.SDK_INT < 28) {
                // The per-view holder is stored as a view tag under a fixed resource id, so it
                // survives between calls for the same view.
                var tagHolder = view.getTag(2131296464) as KeyEventTagHolder?
                var reference: Reference<*>? = null
                if (tagHolder == null) {
                    tagHolder = KeyEventTagHolder()
                    view.setTag(2131296464, tagHolder)
                }
                val lastEvent = tagHolder.lastEvent
                // A weak reference to the last event seen lets a repeat delivery of the same
                // KeyEvent object be skipped without keeping the event alive.
                if (lastEvent == null || lastEvent.get() !== event) {
                    tagHolder.lastEvent = WeakReference(event)
                    if (tagHolder.capturedKeys == null) {
                        tagHolder.capturedKeys = SparseArray()
                    }
                    // The non-null assertion holds because the map was created just above whenever
                    // it was missing.
                    val capturedKeys = tagHolder.capturedKeys!!
                    // On ACTION_UP the key's captured entry is removed so the next press of that
                    // key starts fresh.
                    if (event.action == KeyEvent.ACTION_UP) {
                        val indexOfKey = capturedKeys.indexOfKey(event.keyCode)
                        if (indexOfKey >= 0) {
                            reference = capturedKeys.valueAt(indexOfKey)
                            capturedKeys.removeAt(indexOfKey)
                        }
                    }
                    // When the event is not ACTION_UP, or no entry was removed, the capture is
                    // looked up without being removed, so presses and repeats keep it in place.
                    if (reference == null) {
                        reference = capturedKeys.get(event.keyCode)
                    }
                    // A captured entry makes the method return true even when the weakly held view
                    // has been collected or detached.
                    if (reference != null) {
                        val target = reference.get() as View?
                        if (target != null && target.isAttachedToWindow) {
                            val listeners = target.getTag(ViewCompatHelper.LISTENERS_TAG) as ArrayList<*>?
                            if (listeners != null) {
                                val i = listeners.size - 1
                                if (i >= 0) {
                                    throw Outlines.unhandledListenerFailure(listeners, i)
                                }
                            }
                        }
                        return true
                    }
                }
            }
            return false
        }

        // Below API 28 this routes a key event the way a window would: first to the Activity or
        // Dialog's own hooks, then to the window's view tree, then to the unhandled-key listeners,
        // and finally to the callback's own onKeyDown/onKeyUp through KeyEvent.dispatch. It
        // returns false only when component is null, or in the plain-view path when nothing
        // consumed the event.
        @JvmStatic
        fun dispatchKeyEvent(
            component: UnhandledKeyListener?,
            view: View?,
            callback: Window.Callback?,
            event: KeyEvent
        ): Boolean {
            var handled = false
            if (component != null) {
                // From API 28 the platform delivers unhandled key events itself, so the
                // component's normal dispatch is used directly.
                if (Build.VERSION.SDK_INT >= 28) {
                    return component.superDispatchKeyEvent(event)
                }
                // result stays true unless the last fallback, KeyEvent.dispatch, runs and reports
                // the event as unconsumed.
                var result = true
                if (callback is Activity) {
                    callback.onUserInteraction()
                    val window = callback.window
                    // Only the menu key is offered to the action bar.
                    if (window.hasFeature(Window.FEATURE_ACTION_BAR)) {
                        val actionBar = callback.actionBar
                        if (event.keyCode == KeyEvent.KEYCODE_MENU && actionBar != null) {
                            // The reflective lookup runs once. A NoSuchMethodException is
                            // swallowed, which leaves the cached method null for every later call.
                            if (!menuKeyMethodResolved) {
                                try {
                                    menuKeyMethod = actionBar.javaClass.getMethod("onMenuKeyEvent", KeyEvent::class.java)
                                } catch (e: NoSuchMethodException) {
                                }
                                menuKeyMethodResolved = true
                            }
                            val method = menuKeyMethod
                            if (method != null) {
                                try {
                                    // A null outcome, or an invoke that throws an access or
                                    // invocation exception, leaves handled false, and the event
                                    // then continues to the window.
                                    val outcome = method.invoke(actionBar, event)
                                    if (outcome != null) {
                                        handled = outcome as Boolean
                                    }
                                } catch (e: IllegalAccessException) {
                                } catch (e: InvocationTargetException) {
                                }
                            }
                            if (handled) {
                                return result
                            }
                        }
                    }
                    // Each later stage runs only if the one before did not consume the event: the
                    // window's view tree, then the unhandled-key listeners on the decor view, then
                    // the Activity as a KeyEvent.Callback.
                    if (!window.superDispatchKeyEvent(event)) {
                        val decorView = window.decorView
                        if (!ViewCompatHelper.dispatchUnhandledKeyEvent(decorView, event)) {
                            result = event.dispatch(callback, decorView?.keyDispatcherState, callback)
                        }
                    }
                    return result
                }
                if (callback is Dialog) {
                    // The Dialog's key listener is stored in a private field, so it is read by
                    // reflection after the field is made accessible once.
                    if (!keyListenerFieldResolved) {
                        try {
                            val field = Dialog::class.java.getDeclaredField("mOnKeyListener")
                            keyListenerField = field
                            field.isAccessible = true
                        } catch (e: NoSuchFieldException) {
                        }
                        keyListenerFieldResolved = true
                    }
                    val field = keyListenerField
                    // listener is null when the field lookup failed, when access was refused, or
                    // when no listener was set. In all three cases dispatch continues as if the
                    // listener declined.
                    val listener: DialogInterface.OnKeyListener? = if (field != null) {
                        try {
                            field.get(callback) as DialogInterface.OnKeyListener?
                        } catch (e: IllegalAccessException) {
                            null
                        }
                    } else {
                        null
                    }
                    // If the Dialog's listener returns true, the window stages are skipped and
                    // result stays true.
                    if (listener == null || !listener.onKey(callback, event.keyCode, event)) {
                        // The non-null assertion throws if the Dialog has no window.
                        val window = callback.window!!
                        if (!window.superDispatchKeyEvent(event)) {
                            val decorView = window.decorView
                            if (!ViewCompatHelper.dispatchUnhandledKeyEvent(decorView, event)) {
                                result = event.dispatch(callback, decorView?.keyDispatcherState, callback)
                            }
                        }
                    }
                    return result
                }
                // The && binds tighter than ||, so the component's own dispatch runs whenever view
                // is null or the unhandled-key dispatch on view returns false.
                if (view != null && ViewCompatHelper.dispatchUnhandledKeyEvent(view, event) || component.superDispatchKeyEvent(event)) {
                    return true
                }
            }
            return false
        }

        // Compares two doubles so that -0.0 equals 0.0 and NaN equals NaN. For example, (NaN, NaN)
        // gives true here, while == gives false.
        @JvmStatic
        fun doubleEquals(first: Double, second: Double): Boolean {
            return (if (first == 0.0) 0.0 else first) == (if (second != 0.0) second else 0.0) || first.isNaN() && second.isNaN()
        }

        // Copies the file at path into the public Downloads directory under fileName and tries to
        // open it with a PDF viewer. It returns the copy's absolute path, an empty string when the
        // source is missing, or the original path when any step before the viewer launch throws.
        @JvmStatic
        @Suppress("DEPRECATION")
        fun savePdfToDownloads(context: Context, path: String, fileName: String): String {
            val source = File(path)
            // An empty string tells the caller the source never existed, which differs from the
            // failure result, the unchanged path.
            if (!source.exists()) {
                return ""
            }
            try {
                val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                if (!downloads.exists()) {
                    // The result of mkdirs is not checked. If the directory still does not exist,
                    // the FileOutputStream below throws and the outer catch returns path.
                    downloads.mkdirs()
                }
                val target = File(downloads, fileName)
                // Both streams are closed by use, even when copyFile throws.
                FileInputStream(source).use { input ->
                    FileOutputStream(target).use { output ->
                        copyFile(input, output)
                    }
                }
                // The authority must match a FileProvider declared in the manifest whose paths
                // cover the Downloads copy. Otherwise getUriForFile throws
                // IllegalArgumentException, the outer catch takes over and returns path even
                // though the copy was written.
                val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", target)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(uri, "application/pdf")
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // A failure to start the chooser, such as when no activity can handle it, is
                // swallowed here so the copy's path is still returned.
                try {
                    val chooser = Intent.createChooser(intent, "Open DPS Certificate")
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(chooser)
                } catch (e: Exception) {
                    // The copy is kept even when no viewer can be shown.
                }
                return target.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
                return path
            }
        }

        // Writes the bundled QR image as a full-quality JPEG into Downloads and returns a content
        // URI string (API 29 and up) or a file path (below 29). If that fails, it writes into the
        // cache directory and returns that path. It returns an empty string when the image cannot
        // be loaded or both writes fail.
        @JvmStatic
        @Suppress("DEPRECATION")
        fun saveQrBitmapToDownloads(context: Context): String {
            val bitmap = loadQrBitmap(context) ?: return ""
            try {
                // The millisecond timestamp gives each save its own name, so earlier saves in
                // Downloads are not overwritten.
                val fileName = "Bangla_QR_" + System.currentTimeMillis() + ".jpeg"
                // From API 29 the file is added through MediaStore with a relative path, which
                // needs no storage permission for the app's own downloads.
                if (Build.VERSION.SDK_INT >= 29) {
                    val contentResolver = context.contentResolver
                    val values = ContentValues()
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                    val uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                    // If the insert returns null, nothing is returned from this branch and control
                    // drops to the cache-directory fallback below.
                    if (uri != null) {
                        contentResolver.openOutputStream(uri)?.use { stream ->
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                        }
                        return uri.toString()
                    }
                } else {
                    // Below API 29 the file is written directly into the public Downloads
                    // directory.
                    val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    if (!downloads.exists()) {
                        downloads.mkdirs()
                    }
                    val file = File(downloads, fileName)
                    FileOutputStream(file).use { stream ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    }
                    return file.absolutePath
                }
            } catch (e: Exception) {
                // Any exception from either branch is logged, and the method then tries the cache
                // directory.
                e.printStackTrace()
            }
            // Fall back to the app's cache directory.
            try {
                // The fallback uses one fixed name, so each fallback save replaces the previous
                // one.
                val file = File(context.cacheDir, "banglaqr.jpeg")
                FileOutputStream(file).use { stream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                }
                return file.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
                return ""
            }
        }

        // Draws a filled, anti-aliased dot of radius 3 at (x, y). A new Paint is built on every
        // call.
        @JvmStatic
        fun drawCornerDot(canvas: Canvas, x: Float, y: Float) {
            val paint = Paint()
            paint.color = Color.parseColor("#C5A059")
            paint.style = Paint.Style.FILL
            paint.isAntiAlias = true
            canvas.drawCircle(x, y, 3.0f, paint)
        }

        // A null input gives null instead of an exception. The encoded text contains no line
        // breaks and no trailing padding.
        @JvmStatic
        fun encodeBase64(bytes: ByteArray?): String? {
            if (bytes == null) {
                return null
            }
            // URL_SAFE | NO_PADDING | NO_WRAP
            return Base64.encodeToString(bytes, 11)
        }

        // Checks that reading stopped exactly at end, the offset returned by validateObjectHeader.
        // It throws ParcelReadException when the position is short of end as well as when it is
        // past it.
        @JvmStatic
        fun ensureAtEnd(parcel: Parcel, end: Int) {
            if (parcel.dataPosition() != end) {
                throw ParcelReadException(Outlines.withNumber("Overread allowed size end=", end), parcel)
            }
        }

        // Renders each byte as escaped ASCII: quotes, backslash and the common control characters
        // get their backslash letter forms, printable ASCII is kept as is, and every other byte
        // becomes a three-digit octal escape.
        @JvmStatic
        fun escapeBytes(bytes: ByteString): String {
            val builder = StringBuilder(bytes.size())
            for (i in 0 until bytes.size()) {
                // Bytes are signed, so values above 127 arrive here as negative ints. They miss
                // every case and the printable range, and always take the octal path.
                val code = bytes.byteAt(i).toInt()
                when (code) {
                    34 -> builder.append("\\\"")
                    39 -> builder.append("\\'")
                    92 -> builder.append("\\\\")
                    7 -> builder.append("\\a")
                    8 -> builder.append("\\b")
                    9 -> builder.append("\\t")
                    10 -> builder.append("\\n")
                    11 -> builder.append("\\v")
                    12 -> builder.append("\\f")
                    13 -> builder.append("\\r")
                    else -> {
                        // The range 32 to 126 is printable ASCII. 127 and all control bytes
                        // without a letter escape take the octal branch.
                        if (code >= 32 && code <= 126) {
                            builder.append(code.toChar())
                        } else {
                            // Three-digit octal escape.
                            builder.append('\\')
                            // The masks take the top two bits and then two groups of three. For
                            // example, byte 0x80 (int -128) gives 2, 0 and 0, written as a
                            // backslash followed by 200, and byte 0xFF gives 377.
                            builder.append((((code ushr 6) and 3) + 48).toChar())
                            builder.append((((code ushr 3) and 7) + 48).toChar())
                            builder.append(((code and 7) + 48).toChar())
                        }
                    }
                }
            }
            return builder.toString()
        }

        // Same rule as doubleEquals for floats: -0.0f equals 0.0f, and NaN equals NaN.
        @JvmStatic
        fun floatEquals(first: Float, second: Float): Boolean {
            return (if (first == 0.0f) 0.0f else first) == (if (second != 0.0f) second else 0.0f) || first.isNaN() && second.isNaN()
        }

        // Builds a one-page certificate from a loosely typed map, fills in defaults for absent
        // keys, writes it as a PDF into the cache directory and returns the file's absolute path.
        // Values are read with toString, so numbers and strings are both accepted. An IOException
        // from writing propagates after the document is closed.
        @JvmStatic
        @Throws(IOException::class)
        fun generateCertificatePdf(context: Context, data: Map<*, *>): String {
            // Each field falls back to a fixed default only when its key is missing or mapped to
            // null. An empty string is kept as given.
            val certificateNumber = data["id"]?.toString() ?: "DPS-2026-001"
            val rawCustomerName = data["userName"]?.toString() ?: "VALUED MEMBER"
            val customerName = rawCustomerName.uppercase(Locale.ROOT)
            val rawNomineeName = data["nomineeName"]?.toString() ?: "ACCOUNT HOLDER"
            val nomineeName = rawNomineeName.uppercase(Locale.ROOT)
            val monthlyText = data["monthlyAmount"]?.toString() ?: "50.00"
            // The displayed monthly amount comes from this parsed double. A value that does not
            // parse, such as text with a currency sign, is shown as 50.00.
            val monthlyAmount: Double = monthlyText.toDoubleOrNull() ?: 50.0
            val interestRate = data["interestRate"]?.toString() ?: "8.0%"
            val monthsText = data["months"]?.toString() ?: "12"
            val totalDeposited = data["totalDeposited"]?.toString() ?: "600.00"
            val maturityAmount = data["maturityAmount"]?.toString() ?: "626.00"
            var maturityDate = "N/A"
            val dateCreated = data["dateCreated"]?.toString() ?: "N/A"
            val currencySymbol = data["currencySymbol"]?.toString() ?: "\$"
            var issueDate: String
            // The creation date is expected as yyyy-MM-dd and is shown as the day with its suffix
            // followed by the month name and year, all in the US locale.
            try {
                val usLocale = Locale.US
                // If parse returns null instead of throwing, today's date is used.
                val date = SimpleDateFormat("yyyy-MM-dd", usLocale).parse(dateCreated) ?: Date()
                val day = SimpleDateFormat("d", usLocale).format(date)
                val monthYear = SimpleDateFormat("MMMM yyyy", usLocale).format(date)
                // For example, day "22" gives "22nd" and day "11" gives "11th".
                issueDate = day + ordinalSuffix(day.toInt()) + " " + monthYear
            } catch (e: Exception) {
                // On any parse failure, including the default "N/A", the raw text is printed
                // unchanged.
                issueDate = dateCreated
            }
            // The term in months defaults to 12 when missing or not an integer. It drives both the
            // maturity date and the period row.
            val months = monthsText.toIntOrNull() ?: 12
            try {
                val usLocale = Locale.US
                val format: DateFormat = SimpleDateFormat("yyyy-MM-dd", usLocale)
                val calendar = Calendar.getInstance()
                val date = format.parse(dateCreated)
                calendar.time = date ?: Date()
                // Calendar.add clamps the day to the end of a shorter target month, so a date on
                // the 31st plus one month lands on that month's last day.
                calendar.add(Calendar.MONTH, months)
                val day = SimpleDateFormat("d", usLocale).format(calendar.time)
                val monthYear = SimpleDateFormat("MMMM yyyy", usLocale).format(calendar.time)
                maturityDate = day + ordinalSuffix(day.toInt()) + " " + monthYear
            } catch (e: Exception) {
                // Maturity date stays "N/A" when the creation date can't be parsed.
            }
            // toLong truncates, so 75.9 becomes 75. Only 50, 100 and 500 get words, and any other
            // amount is written in digits, for example "75 DOLLARS".
            val wholeAmount = monthlyAmount.toLong()
            val amountWords = if (wholeAmount == 50L) "FIFTY DOLLARS"
            else if (wholeAmount == 100L) "ONE HUNDRED DOLLARS"
            else if (wholeAmount == 500L) "FIVE HUNDRED DOLLARS"
            else "$wholeAmount DOLLARS"
            // For an amount of 75.5 and the default symbol this gives "$75.50 / Month (75
            // DOLLARS)". The two decimals always use a dot because of Locale.US.
            val monthlyLine = currencySymbol + String.format(Locale.US, "%.2f", monthlyAmount) +
                " / Month (" + amountWords + ")"

            val document = PdfDocument()
            // A single page of 595 by 842 units. Every coordinate below is absolute on this page,
            // so changing the page size means moving each element by hand.
            val page = document.startPage(PdfDocument.PageInfo.Builder(595, 842, 1).create())
            val canvas = page.canvas

            val backgroundPaint = Paint()
            backgroundPaint.color = Color.parseColor("#FDFBF7")
            backgroundPaint.style = Paint.Style.FILL
            // The background fills the whole page first so that every later drawing lies on top of
            // it.
            canvas.drawRect(0.0f, 0.0f, 595f, 842f, backgroundPaint)

            val outerBorderPaint = Paint()
            outerBorderPaint.color = Color.parseColor("#C5A059")
            outerBorderPaint.style = Paint.Style.STROKE
            outerBorderPaint.strokeWidth = 5.0f
            outerBorderPaint.isAntiAlias = true
            // Three nested rectangles inset 18, 24 and 28 units from each edge form the border,
            // each with a thinner stroke than the one outside it.
            canvas.drawRect(18.0f, 18.0f, 577f, 824f, outerBorderPaint)

            val middleBorderPaint = Paint()
            middleBorderPaint.color = Color.parseColor("#D4AF37")
            middleBorderPaint.style = Paint.Style.STROKE
            middleBorderPaint.strokeWidth = 1.5f
            middleBorderPaint.isAntiAlias = true
            val borderBottom = 818f
            val borderRight = 571f
            canvas.drawRect(24.0f, 24.0f, borderRight, borderBottom, middleBorderPaint)

            val innerBorderPaint = Paint()
            innerBorderPaint.color = Color.parseColor("#997A3D")
            innerBorderPaint.style = Paint.Style.STROKE
            innerBorderPaint.strokeWidth = 0.8f
            innerBorderPaint.isAntiAlias = true
            canvas.drawRect(28.0f, 28.0f, 567f, 814f, innerBorderPaint)

            // The dots sit on the four corners of the middle border, which is why they reuse
            // borderRight and borderBottom.
            drawCornerDot(canvas, 24.0f, 24.0f)
            drawCornerDot(canvas, borderRight, 24.0f)
            drawCornerDot(canvas, 24.0f, borderBottom)
            drawCornerDot(canvas, borderRight, borderBottom)

            // 297 is about half of the 595 width. Centre-aligned items such as the icon, the title
            // and the footer use it as their x.
            val centerX = 297f
            // A missing or undecodable icon asset gives null, and a plain filled circle is drawn
            // in its place.
            val appIcon = loadAssetBitmap(context, "appicon.jpg")
            val iconRect = RectF(centerX - 22.0f, 48.0f, centerX + 22.0f, 92.0f)
            if (appIcon != null) {
                // save and restore limit the rounded-corner clip to the icon, so nothing drawn
                // later is clipped.
                canvas.save()
                val path = Path()
                path.addRoundRect(iconRect, 8.0f, 8.0f, Path.Direction.CW)
                canvas.clipPath(path)
                canvas.drawBitmap(appIcon, null, iconRect, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
                canvas.restore()
                val iconBorderPaint = Paint()
                iconBorderPaint.color = Color.parseColor("#D4AF37")
                iconBorderPaint.style = Paint.Style.STROKE
                iconBorderPaint.strokeWidth = 1.8f
                iconBorderPaint.isAntiAlias = true
                canvas.drawRoundRect(iconRect, 8.0f, 8.0f, iconBorderPaint)
            } else {
                // The placeholder circle has the same 22-unit radius and centre as the icon square
                // it replaces.
                val iconPlaceholderPaint = Paint()
                iconPlaceholderPaint.color = Color.parseColor("#D4AF37")
                iconPlaceholderPaint.style = Paint.Style.FILL
                iconPlaceholderPaint.isAntiAlias = true
                canvas.drawCircle(centerX, 70.0f, 22.0f, iconPlaceholderPaint)
            }

            val titleRulePaint = Paint()
            titleRulePaint.color = Color.parseColor("#C5A059")
            titleRulePaint.strokeWidth = 1.2f
            titleRulePaint.isAntiAlias = true
            // Two short rules on either side of the title line. Their inner ends leave room for
            // the centred title between x 140 and 455.
            canvas.drawLine(50.0f, 115.0f, 140.0f, 115.0f, titleRulePaint)
            canvas.drawLine(455f, 115.0f, 545f, 115.0f, titleRulePaint)

            val titlePaint = Paint()
            titlePaint.color = Color.parseColor("#5C4033")
            titlePaint.textSize = 20.0f
            titlePaint.typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD)
            titlePaint.isAntiAlias = true
            titlePaint.textAlign = Paint.Align.CENTER
            titlePaint.letterSpacing = 0.05f
            // The title text is anchored at its centre because of Paint.Align.CENTER, so x is the
            // page centre and not the left edge.
            canvas.drawText("DEPOSIT PENSION SCHEME CERTIFICATE", centerX, 122.0f, titlePaint)

            val labelPaint = Paint()
            labelPaint.color = Color.parseColor("#1A1A1A")
            labelPaint.textSize = 10.5f
            val defaultTypeface = Typeface.DEFAULT
            // Every row separator runs from x 45 to this right end.
            val lineEnd = 550f
            labelPaint.typeface = Typeface.create(defaultTypeface, Typeface.BOLD)
            labelPaint.isAntiAlias = true
            val valuePaint = Paint()
            Outlines.configureTextPaint("#1A1A1A", valuePaint, 10.5f, defaultTypeface, Typeface.NORMAL)
            valuePaint.isAntiAlias = true
            val separatorPaint = Paint()
            separatorPaint.color = Color.parseColor("#E5E0D8")
            separatorPaint.strokeWidth = 0.8f

            // Rows step down 27 units each. The label sits at x 45, the value at x 180, and a
            // separator is drawn 7 units below each baseline.
            canvas.drawText("Certificate Number:", 45.0f, 155.0f, labelPaint)
            canvas.drawText(certificateNumber, 180.0f, 155.0f, valuePaint)
            canvas.drawLine(45.0f, 162.0f, lineEnd, 162.0f, separatorPaint)
            canvas.drawText("Date of Issue:", 45.0f, 182.0f, labelPaint)
            canvas.drawText(issueDate, 180.0f, 182.0f, valuePaint)
            canvas.drawLine(45.0f, 189.0f, lineEnd, 189.0f, separatorPaint)
            canvas.drawText("Customer Name:", 45.0f, 209.0f, labelPaint)
            // The customer name is drawn with the bold label paint, unlike the other values, which
            // use valuePaint.
            canvas.drawText(customerName, 180.0f, 209.0f, labelPaint)
            canvas.drawLine(45.0f, 216.0f, lineEnd, 216.0f, separatorPaint)
            canvas.drawText("Monthly Deposit:", 45.0f, 236.0f, labelPaint)
            canvas.drawText(monthlyLine, 180.0f, 236.0f, valuePaint)
            canvas.drawLine(45.0f, 243.0f, lineEnd, 243.0f, separatorPaint)
            canvas.drawText("Maturity Period:", 45.0f, 263.0f, labelPaint)
            // Whole multiples of 12 are shown in years as well, so 24 gives "2 Years (24 Months)".
            // Any other value, including 0 and 18, is shown only in months.
            val periodMonths = monthsText.toIntOrNull() ?: 12
            canvas.drawText(
                if (periodMonths >= 12 && periodMonths % 12 == 0) "${periodMonths / 12} Years ($periodMonths Months)"
                else "$periodMonths Months",
                180.0f, 263.0f, valuePaint
            )
            canvas.drawLine(45.0f, 270.0f, lineEnd, 270.0f, separatorPaint)
            canvas.drawText("Maturity Date:", 45.0f, 290.0f, labelPaint)
            canvas.drawText(maturityDate, 180.0f, 290.0f, valuePaint)
            canvas.drawLine(45.0f, 297.0f, lineEnd, 297.0f, separatorPaint)
            canvas.drawText("Interest Rate (p.a.):", 45.0f, 317.0f, labelPaint)
            canvas.drawText(interestRate + " (Fixed Return)", 180.0f, 317.0f, valuePaint)
            canvas.drawLine(45.0f, 324.0f, lineEnd, 324.0f, separatorPaint)
            canvas.drawText("Total Deposit:", 45.0f, 344.0f, labelPaint)
            canvas.drawText(currencySymbol + totalDeposited, 180.0f, 344.0f, valuePaint)
            canvas.drawLine(45.0f, 351.0f, lineEnd, 351.0f, separatorPaint)
            canvas.drawText("Maturity Value:", 45.0f, 371.0f, labelPaint)
            canvas.drawText(currencySymbol + maturityAmount + " (DPS Estimate)", 180.0f, 371.0f, valuePaint)
            canvas.drawLine(45.0f, 378.0f, lineEnd, 378.0f, separatorPaint)
            canvas.drawText("Nominee:", 45.0f, 398.0f, labelPaint)
            canvas.drawText(nomineeName, 180.0f, 398.0f, valuePaint)
            canvas.drawLine(45.0f, 405.0f, lineEnd, 405.0f, separatorPaint)
            canvas.drawText("Terms and Conditions:", 45.0f, 425.0f, labelPaint)

            val termsPaint = Paint()
            Outlines.configureTextPaint("#333333", termsPaint, 9.5f, defaultTypeface, Typeface.NORMAL)
            termsPaint.isAntiAlias = true
            canvas.drawText("This DPS scheme is subject to regular monthly payments and terms.", 180.0f, 425.0f, termsPaint)
            canvas.drawText("Pre-mature withdrawal penalty may apply. Certificate must be presented", 180.0f, 438.0f, termsPaint)
            canvas.drawText("upon maturity. TCA applies.", 180.0f, 451.0f, termsPaint)

            val benefitLabelPaint = Paint()
            Outlines.configureTextPaint("#1A1A1A", benefitLabelPaint, 9.5f, defaultTypeface, Typeface.BOLD)
            benefitLabelPaint.isAntiAlias = true
            val benefitTextPaint = Paint()
            Outlines.configureTextPaint("#333333", benefitTextPaint, 9.5f, defaultTypeface, Typeface.NORMAL)
            benefitTextPaint.isAntiAlias = true
            // The sentence after the bold label starts where the label's measured width ends, so
            // it follows the label with no gap even if the label font changes.
            canvas.drawText("Benefit Details: ", 45.0f, 469.0f, benefitLabelPaint)
            canvas.drawText(
                "This scheme yields fixed returns over the deposit period",
                benefitLabelPaint.measureText("Benefit Details: ") + 45.0f, 469.0f, benefitTextPaint
            )
            canvas.drawText("through disciplined monthly savings (subject to T&C).", 45.0f, 483.0f, benefitTextPaint)

            val captionPaint = Paint()
            Outlines.configureTextPaint("#4A4A4A", captionPaint, 9.5f, defaultTypeface, Typeface.BOLD)
            captionPaint.isAntiAlias = true
            val signatureLinePaint = Paint()
            signatureLinePaint.color = Color.parseColor("#999999")
            signatureLinePaint.strokeWidth = 1.0f
            // A signature image from the assets is scaled into a 120 by 28 box. When it is
            // missing, a serif italic text line is drawn instead.
            val signature = loadAssetBitmap(context, "signature.png")
            if (signature != null) {
                canvas.drawBitmap(signature, null, RectF(50.0f, 554.0f, 170.0f, 582.0f), Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
            } else {
                val signatureTextPaint = Paint()
                Outlines.configureTextPaint("#0B2545", signatureTextPaint, 20.0f, Typeface.SERIF, Typeface.ITALIC)
                signatureTextPaint.isAntiAlias = true
                canvas.drawText("Casey M. Signed", 60.0f, 580.0f, signatureTextPaint)
            }
            // Both signature lines share the baseline y 586, with their captions 14 units below.
            canvas.drawLine(50.0f, 586.0f, 210.0f, 586.0f, signatureLinePaint)
            canvas.drawText("Authorised Signatory for ORBIT", 50.0f, 600.0f, captionPaint)

            val customerSignaturePaint = Paint()
            Outlines.configureTextPaint("#0B2545", customerSignaturePaint, 11.0f, defaultTypeface, Typeface.BOLD)
            customerSignaturePaint.isAntiAlias = true
            canvas.drawText(customerName, 255.0f, 578.0f, customerSignaturePaint)
            canvas.drawLine(255.0f, 586.0f, 400.0f, 586.0f, signatureLinePaint)
            canvas.drawText("Customer Signature", 255.0f, 600.0f, captionPaint)

            // A seal image from the assets fills a 70 by 70 box centred near (485, 570). When it
            // is missing, a seal is built from three concentric circles and three centred text
            // lines.
            val seal = loadAssetBitmap(context, "seal.png")
            if (seal != null) {
                canvas.drawBitmap(seal, null, RectF(450.0f, 535.0f, 520.0f, 605.0f), Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
            } else {
                val sealOuterPaint = Paint()
                sealOuterPaint.color = Color.parseColor("#C5A059")
                sealOuterPaint.style = Paint.Style.FILL
                sealOuterPaint.isAntiAlias = true
                canvas.drawCircle(485.0f, 570.0f, 38.0f, sealOuterPaint)
                val sealRingPaint = Paint()
                sealRingPaint.color = Color.parseColor("#8B6508")
                sealRingPaint.style = Paint.Style.STROKE
                sealRingPaint.strokeWidth = 2.0f
                sealRingPaint.isAntiAlias = true
                canvas.drawCircle(485.0f, 570.0f, 34.0f, sealRingPaint)
                val sealInnerPaint = Paint()
                sealInnerPaint.color = Color.parseColor("#DFB86C")
                sealInnerPaint.style = Paint.Style.FILL
                sealInnerPaint.isAntiAlias = true
                canvas.drawCircle(485.0f, 570.0f, 32.0f, sealInnerPaint)
                val sealTextPaint = Paint()
                Outlines.configureTextPaint("#4A3205", sealTextPaint, 7.5f, defaultTypeface, Typeface.BOLD)
                sealTextPaint.isAntiAlias = true
                sealTextPaint.textAlign = Paint.Align.CENTER
                canvas.drawText("ORBIT", 485.0f, 564.0f, sealTextPaint)
                canvas.drawText("DPS", 485.0f, 573.0f, sealTextPaint)
                canvas.drawText("SEAL", 485.0f, 582.0f, sealTextPaint)
            }

            val footerPaint = Paint()
            Outlines.configureTextPaint("#666666", footerPaint, 9.5f, defaultTypeface, Typeface.BOLD)
            footerPaint.isAntiAlias = true
            footerPaint.textAlign = Paint.Align.CENTER
            footerPaint.letterSpacing = 0.05f
            canvas.drawText("certificates.example", centerX, 807f, footerPaint)
            // The page must be finished before writeTo, and no other page can be open at the same
            // time.
            document.finishPage(page)

            // Every character that is not an ASCII letter or digit becomes an underscore, so for
            // example "AB-12/3" gives the name suffix "AB_12_3".
            val pattern = Pattern.compile("[^a-zA-Z0-9]")
            val safeNumber = pattern.matcher(certificateNumber).replaceAll("_")
            val fileName = "DPS_Certificate_" + safeNumber + ".pdf"
            // The file lives in the cache directory, so a later certificate with the same number
            // overwrites it, and the system may delete it when storage runs low.
            val file = File(context.cacheDir, fileName)
            try {
                FileOutputStream(file).use { stream ->
                    document.writeTo(stream)
                }
            } finally {
                // The document is closed only after its bytes are written, or when writing fails.
                // Its pages cannot be used once it is closed.
                document.close()
            }
            return file.absolutePath
        }

        // Follows the rule for a single-element CoroutineContext: the element is its own only
        // member, so a lookup by key returns it only when its key matches.
        @JvmStatic
        fun getElement(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext.Element? {
            if (element.key == key) {
                return element
            }
            return null
        }

        // Walks down the chain of wrapped contexts until it reaches an Activity. It returns null
        // for a null context or when the chain ends in a context that is neither an Activity nor a
        // wrapper, such as the application context.
        @JvmStatic
        fun findActivity(context: Context?): Activity? {
            if (context == null) {
                return null
            }
            if (context is Activity) {
                return context
            }
            if (context is ContextWrapper) {
                return findActivity(context.baseContext)
            }
            return null
        }

        // Tries the Flutter asset location first and then the plain assets/ path, returning the
        // first bitmap that decodes, or null when neither yields one.
        @JvmStatic
        fun loadAssetBitmap(context: Context, name: String): Bitmap? {
            for (path in listOf("flutter_assets/assets/" + name, "assets/" + name)) {
                try {
                    context.assets.open(path).use { stream ->
                        val bitmap = BitmapFactory.decodeStream(stream)
                        // decodeStream returns null for data it cannot decode. The loop then moves
                        // to the next path instead of returning null at once.
                        if (bitmap != null) {
                            return bitmap
                        }
                    }
                } catch (e: Exception) {
                    // Try the next candidate path.
                }
            }
            return null
        }

        // Same two-path search as loadAssetBitmap, fixed to the QR image name. Both the save and
        // share helpers depend on it and give up when it returns null.
        @JvmStatic
        fun loadQrBitmap(context: Context): Bitmap? {
            for (path in listOf("flutter_assets/assets/banglaqr.jpeg", "assets/banglaqr.jpeg")) {
                try {
                    context.assets.open(path).use { stream ->
                        val bitmap = BitmapFactory.decodeStream(stream)
                        if (bitmap != null) {
                            return bitmap
                        }
                    }
                } catch (e: Exception) {
                    // Try the next candidate path.
                }
            }
            return null
        }

        // Gives the English ordinal suffix for a day number: 1, 21 and 31 take "st", 2 and 22 take
        // "nd", 3 and 23 take "rd", and all others take "th".
        @JvmStatic
        fun ordinalSuffix(day: Int): String {
            // The range 11 to 13 skips the last-digit checks, so 11, 12 and 13 get "th" rather
            // than "st", "nd" or "rd".
            if (11 > day || day >= 14) {
                val lastDigit = day % 10
                if (lastDigit == 1) {
                    return "st"
                }
                if (lastDigit == 2) {
                    return "nd"
                }
                if (lastDigit == 3) {
                    return "rd"
                }
            }
            return "th"
        }

        // Returns the boxed wrapper class for a primitive class, for example int gives
        // java.lang.Integer and void gives java.lang.Void. A non-primitive class is returned
        // unchanged.
        @JvmStatic
        fun javaObjectType(kClass: KClassRef): Class<*> {
            // The cast throws ClassCastException for any KClassRef that is not a ClassReference.
            val jClass: Class<*> = (kClass as ClassReference).jClass
            if (jClass.isPrimitive) {
                when (jClass.name) {
                    "double" -> return java.lang.Double::class.java
                    "int" -> return java.lang.Integer::class.java
                    "byte" -> return java.lang.Byte::class.java
                    "char" -> return java.lang.Character::class.java
                    "long" -> return java.lang.Long::class.java
                    "void" -> return java.lang.Void::class.java
                    "boolean" -> return java.lang.Boolean::class.java
                    "float" -> return java.lang.Float::class.java
                    "short" -> return java.lang.Short::class.java
                    else -> {
                    }
                }
            }
            return jClass
        }

        // Gathers the paint, text direction heuristic, break strategy and hyphenation frequency
        // that decide how the TextView lays out its text. From API 28 the platform supplies these,
        // and below that they are rebuilt from the view's own settings.
        @JvmStatic
        fun getTextMetricsParams(textView: TextView): TextLayoutParams {
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= 28) {
                return TextLayoutParams(TextViewApi28Helper.getTextMetricsParams(textView))
            }
            // The paint is copied so that later changes to the view's paint do not alter the
            // returned parameters.
            val paint = TextPaint(textView.paint)
            var heuristic: TextDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR
            val breakStrategy = textView.breakStrategy
            val hyphenationFrequency = textView.hyphenationFrequency
            // Password fields are always laid out left to right, whatever their text direction
            // setting says.
            if (textView.transformationMethod is PasswordTransformationMethod) {
                heuristic = TextDirectionHeuristics.LTR
            } else {
                if (sdk >= 28 && (textView.inputType and InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
                    val directionality = Character.getDirectionality(
                        TextViewApi28Helper.getDigitStrings(DecimalFormatSymbols.getInstance(textView.textLocale))[0].codePointAt(0)
                    )
                    heuristic = if (directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT &&
                        directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) TextDirectionHeuristics.LTR
                    else TextDirectionHeuristics.RTL
                } else {
                    val isRtl = textView.layoutDirection == View.LAYOUT_DIRECTION_RTL
                    // Inherit and the plain first-strong mode follow the layout direction.
                    when (textView.textDirection) {
                        // Each explicit text direction maps to the matching heuristic.
                        // TEXT_DIRECTION_FIRST_STRONG_LTR keeps the FIRSTSTRONG_LTR default set
                        // above.
                        View.TEXT_DIRECTION_ANY_RTL -> heuristic = TextDirectionHeuristics.ANYRTL_LTR
                        View.TEXT_DIRECTION_LTR -> heuristic = TextDirectionHeuristics.LTR
                        View.TEXT_DIRECTION_RTL -> heuristic = TextDirectionHeuristics.RTL
                        View.TEXT_DIRECTION_LOCALE -> heuristic = TextDirectionHeuristics.LOCALE
                        View.TEXT_DIRECTION_FIRST_STRONG_LTR -> {
                        }
                        View.TEXT_DIRECTION_FIRST_STRONG_RTL -> heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL
                        else -> if (isRtl) {
                            heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL
                        }
                    }
                }
            }
            // The result reflects the view at this moment. A later change to its direction or
            // paint needs a new call.
            return TextLayoutParams(paint, heuristic, breakStrategy, hyphenationFrequency)
        }

        // Maps a single-bit flag to its bit position: 1 gives 0, 64 gives 6, and 512 gives 9. Any
        // other value, including combined flags such as 3, throws IllegalArgumentException.
        @JvmStatic
        fun typeIndex(type: Int): Int {
            return when (type) {
                1 -> 0
                2 -> 1
                4 -> 2
                8 -> 3
                16 -> 4
                32 -> 5
                64 -> 6
                128 -> 7
                256 -> 8
                512 -> 9
                else -> throw IllegalArgumentException(Outlines.withNumber("type needs to be >= FIRST and <= LAST, type=", type))
            }
        }

        // Returns an immutable one-element list. A null value is allowed and becomes the list's
        // only element.
        @JvmStatic
        fun singletonList(value: Any?): List<Any?> {
            return Collections.singletonList(value)
        }

        // Removing the element's own key from a single-element context leaves the empty context,
        // and any other key leaves the element as it is.
        @JvmStatic
        fun minusKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext {
            return if (element.key == key) EmptyCoroutineContext else element
        }

        // Attaches exception to e as a suppressed exception unless both are the same object. That
        // self-check matters because Throwable.addSuppressed throws IllegalArgumentException on
        // self-suppression.
        @JvmStatic
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        fun addSuppressed(e: Throwable, exception: Throwable) {
            if (e !== exception) {
                val sdkVersion = AndroidVersion.sdkVersion
                // Only when a known API level is below 19 is the method taken from
                // SuppressedMethodHolder and called by reflection. If that method is null, nothing
                // is attached. An unknown level (null) takes the direct call.
                if (sdkVersion != null && sdkVersion < 19) {
                    val method = SuppressedMethodHolder.addSuppressed
                    if (method != null) {
                        method.invoke(e, exception)
                        return
                    }
                } else {
                    (e as java.lang.Throwable).addSuppressed(exception)
                }
            }
        }

        // A boolean field must hold exactly 4 bytes. Any non-zero int reads as true.
        @JvmStatic
        fun readBoolean(parcel: Parcel, header: Int): Boolean {
            readAndCheckSize(parcel, header, 4)
            return parcel.readInt() != 0
        }

        // Finds the Activity behind context, measures the largest window bounds it can have, and
        // passes their width, height and the screen density to the listener's native bridge. When
        // no Activity is found, nothing happens.
        @JvmStatic
        @Suppress("DEPRECATION")
        fun updateDisplayMetrics(context: Context, listener: WindowMetricsListener) {
            val activity = findActivity(context)
            if (activity != null) {
                val sdk = Build.VERSION.SDK_INT
                val bounds: Rect
                // From API 30 the maximum window metrics give the bounds. Below that, the
                // display's real size, which includes system bars, is used with its origin at 0,0.
                if (sdk >= 30) {
                    bounds = activity.getSystemService(WindowManager::class.java)!!.maximumWindowMetrics.bounds
                } else {
                    val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    val display = windowManager.defaultDisplay
                    val point = Point()
                    display.getRealSize(point)
                    bounds = Rect(0, 0, point.x, point.y)
                }
                val insets: WindowInsetsHolder
                if (sdk >= 30) {
                    insets = WindowInsetsApi30Helper.INSTANCE.currentInsets(activity)
                } else {
                    insets = (if (sdk >= 36) WindowInsetsBuilderApi36()
                    else if (sdk >= 35) WindowInsetsBuilderApi35()
                    else if (sdk >= 34) WindowInsetsBuilderApi34()
                    else if (sdk >= 31) WindowInsetsBuilderApi31()
                    else if (sdk >= 30) WindowInsetsBuilderApi30()
                    else if (sdk >= 29) WindowInsetsBuilderApi29()
                    else WindowInsetsBuilderBase()).build()
                }
                val left = bounds.left
                val top = bounds.top
                val right = bounds.right
                val bottom = bounds.bottom
                // These checks reject reversed bounds before any size is derived from them, using
                // the same messages as a bounds object that validates its edges.
                if (left > right) {
                    val message = Outlines.withTwoNumbers("Left must be less than or equal to right, left: ", left, ", right: ", right)
                    throw IllegalArgumentException(message)
                }
                if (top > bottom) {
                    val message = Outlines.withTwoNumbers("top must be less than or equal to bottom, top: ", top, ", bottom: ", bottom)
                    throw IllegalArgumentException(message)
                }
                // For bounds 0,0,1080,2400 this gives a width of 1080 and a height of 2400 in
                // pixels. The density is sent alongside so the receiver can convert to
                // density-independent units.
                val width = Rect(left, top, right, bottom).width().toFloat()
                val height = Rect(left, top, right, bottom).height().toFloat()
                val density = context.resources.displayMetrics.density
                (listener as DisplayMetricsUpdater).nativeBridge.updateDisplayMetrics(0, width, height, density)
                return
            }
        }

        // An int field must hold exactly 4 bytes. Any other size in the header throws
        // ParcelReadException before anything is read.
        @JvmStatic
        fun readInt(parcel: Parcel, header: Int): Int {
            readAndCheckSize(parcel, header, 4)
            return parcel.readInt()
        }

        // A long field must hold exactly 8 bytes, and the size is checked before the value is
        // read.
        @JvmStatic
        fun readLong(parcel: Parcel, header: Int): Long {
            readAndCheckSize(parcel, header, 8)
            return parcel.readLong()
        }

        // NaN is checked first, so a NaN value always gets the NaN message and never the infinity
        // one.
        @JvmStatic
        fun requireFinite(value: Float, name: String) {
            if (value.isNaN()) {
                throw IllegalArgumentException(name + " must not be NaN")
            }
            if (value.isInfinite()) {
                throw IllegalArgumentException(name + " must not be infinite")
            }
        }

        // Gives a field's payload size from its header. Example: header 0x00040002 has upper bits
        // 0x0004, so the size is 4 and nothing more is read. When the upper 16 bits are all ones,
        // the real size is the next int, and reading it advances the parcel by 4 bytes.
        @JvmStatic
        fun readSize(parcel: Parcel, header: Int): Int {
            // The size is packed in the upper 16 bits unless they are all set.
            if ((header and 0xffff.inv()) != -65536) {
                return (header shr 16) and 0xffff
            }
            return parcel.readInt()
        }

        // Sets top padding so that the first baseline sits height pixels below the view's top
        // edge. A negative height throws. From API 28 the platform call does this directly.
        @JvmStatic
        fun setFirstBaselineToTopHeight(view: TextView, height: Int) {
            if (height < 0) {
                throw IllegalArgumentException()
            }
            if (Build.VERSION.SDK_INT >= 28) {
                TextViewApi28Helper.setFirstBaselineToTopHeight(view, height)
                return
            }
            val fontMetricsInt = view.paint.fontMetricsInt
            // With font padding on, the taller top metric counts as the text's upper extent, and
            // otherwise the ascent does. Both values are negative because they lie above the
            // baseline.
            val top: Int = if (view.includeFontPadding) {
                fontMetricsInt.top
            } else {
                fontMetricsInt.ascent
            }
            // Example: top -20 and height 30 give a padding of 10, so 10 + 20 = 30 pixels lie
            // above the baseline. A height of 20 or less leaves the padding unchanged.
            if (height > Math.abs(top)) {
                view.setPadding(view.paddingLeft, height + top, view.paddingRight, view.paddingBottom)
            }
        }

        // Validates a half-open range against a size. Out-of-bounds ends are reported before
        // reversed ends, so (-1, 3, 5) gives IndexOutOfBoundsException and (2, 1, 5) gives
        // IllegalArgumentException, while (3, 3, 5) passes as an empty range.
        @JvmStatic
        fun checkRangeIndexes(fromIndex: Int, toIndex: Int, size: Int) {
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size)
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException(Outlines.withTwoNumbers("fromIndex: ", fromIndex, " > toIndex: ", toIndex))
            }
        }

        // Sets bottom padding so that the last baseline sits height pixels above the view's bottom
        // edge. Unlike the top-baseline helper, this one has no API 28 branch.
        @JvmStatic
        fun setLastBaselineToBottomHeight(view: TextView, height: Int) {
            if (height < 0) {
                throw IllegalArgumentException()
            }
            val fontMetricsInt = view.paint.fontMetricsInt
            // With font padding on, the bottom metric is used, and otherwise the descent. Both are
            // positive because they lie below the baseline.
            val bottom: Int = if (view.includeFontPadding) {
                fontMetricsInt.bottom
            } else {
                fontMetricsInt.descent
            }
            // Example: descent 6 and height 16 give a bottom padding of 10. A height not larger
            // than the metric leaves the padding unchanged.
            if (height > Math.abs(bottom)) {
                view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, height - bottom)
            }
        }

        // Closes closeable if it is not null. Checked exceptions from close are swallowed, but
        // runtime exceptions are thrown again so that programming errors still surface.
        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: RuntimeException) {
                    throw e
                } catch (e: Exception) {
                }
                return
            }
        }

        // Returns an empty set for no arguments, an immutable singleton for one, and otherwise a
        // LinkedHashSet that keeps first-occurrence order and drops duplicates, so (a, b, a) gives
        // [a, b].
        @JvmStatic
        fun setOfElements(vararg elements: Any?): Set<Any?> {
            val length = elements.size
            if (length != 0) {
                if (length != 1) {
                    val set = LinkedHashSet<Any?>(CollectionCapacity.mapCapacity(elements.size))
                    for (element in elements) {
                        set.add(element)
                    }
                    return set
                }
                return Collections.singleton(elements[0])
            }
            return emptySet()
        }

        // Opens a share chooser for the PDF at path. It returns false only when the file is
        // missing. FileProvider or startActivity failures are not caught and reach the caller.
        @JvmStatic
        fun shareFile(context: Context, path: String): Boolean {
            val file = File(path)
            if (!file.exists()) {
                return false
            }
            // Uses the same authority as savePdfToDownloads, so the cache directory must also be
            // covered by the provider's paths.
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "application/pdf"
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val chooser = Intent.createChooser(intent, "Share DPS Certificate")
            // NEW_TASK lets the chooser start from a non-Activity context such as the application
            // context.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(chooser)
            return true
        }

        // Writes the bundled QR image to a fixed cache file and opens a share chooser for it. It
        // returns false when the image cannot be loaded or any step throws, and true once the
        // chooser has been started.
        @JvmStatic
        fun shareQrBitmap(context: Context): Boolean {
            val bitmap = loadQrBitmap(context) ?: return false
            try {
                // The fixed name means each share overwrites the previous file, which may still be
                // open in the app that last received it.
                val file = File(context.cacheDir, "banglaqr_share.jpeg")
                FileOutputStream(file).use { stream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                }
                val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "image/jpeg"
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val chooser = Intent.createChooser(intent, "Share Bangla QR Code")
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(chooser)
                return true
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }

        // Wraps the callback in a ContinuationWrapper before registering it, so the host receives
        // the wrapper and not the callback itself.
        @JvmStatic
        fun registerCallback(host: ContinuationHost, callback: ContinuationCallback) {
            host.register(ContinuationWrapper(callback))
        }

        // Moves past a field without reading it. The header's size gives the jump, and for an
        // extended header readSize has already moved past the extra size int.
        @JvmStatic
        fun skipUnknownField(parcel: Parcel, header: Int) {
            val size = readSize(parcel, header)
            parcel.setDataPosition(parcel.dataPosition() + size)
        }

        // Widens an IntArray into a new LongArray element by element. A LongArray is returned
        // itself, not a copy, and any other type or null gives null.
        @JvmStatic
        fun toLongArray(serializable: Serializable?): LongArray? {
            if (serializable is IntArray) {
                val result = LongArray(serializable.size)
                for (i in serializable.indices) {
                    result[i] = serializable[i].toLong()
                }
                return result
            }
            if (serializable is LongArray) {
                return serializable
            }
            return null
        }

        // Compares the leading bytes one at a time. A null prefix or one longer than bytes gives
        // false, and an empty prefix gives true.
        @JvmStatic
        fun startsWith(bytes: ByteArray, prefix: ByteArray?): Boolean {
            if (prefix != null && bytes.size >= prefix.size) {
                for (i in prefix.indices) {
                    if (bytes[i] != prefix[i]) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        // Copies exactly count bytes in chunks of at most 8192. For count 10000 it reads 8192 and
        // then 1808. A count of zero or less copies nothing.
        @JvmStatic
        @Throws(IOException::class)
        fun copyBytes(reader: ByteReader, writer: ByteWriter, count: Int) {
            var remaining = count
            val buffer = ByteArray(8192)
            while (remaining > 0) {
                val chunk = Math.min(remaining, 8192)
                val read = reader.read(buffer, 0, chunk)
                // Every read must return the whole chunk asked for. A short read throws even if
                // the rest of the bytes would arrive on a later read.
                if (read != chunk) {
                    throw IOException("Failed to copy the given amount of bytes from the inputstream to the output stream.")
                }
                remaining -= read
                writer.write(buffer, 0, read)
            }
        }

        // Reads an object header and returns the offset where the object's fields end. Callers
        // read fields until the position reaches that offset and then call ensureAtEnd with it.
        @JvmStatic
        fun validateObjectHeader(parcel: Parcel): Int {
            val header = parcel.readInt()
            val size = readSize(parcel, header)
            val start = parcel.dataPosition()
            // The low 16 bits of an object header hold the 0x4F45 marker.
            if ((header and 0xffff) != 0x4f45) {
                throw ParcelReadException("Expected object header. Got 0x" + Integer.toHexString(header), parcel)
            }
            // end < start catches negative sizes and sums that overflow past Int.MAX_VALUE.
            // Example: start 100 and size 40 give end 140, which must not exceed dataSize.
            val end = size + start
            if (end < start || end > parcel.dataSize()) {
                throw ParcelReadException(Outlines.withTwoNumbers("Size read is invalid start=", start, " end=", end), parcel)
            }
            return end
        }

        // Copies until end of stream in 8192-byte blocks. Both streams are left open and output is
        // not flushed, so the caller owns both.
        @JvmStatic
        @Throws(IOException::class)
        fun copyStream(input: InputStream, output: OutputStream) {
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read == -1) {
                    return
                }
                output.write(buffer, 0, read)
            }
        }

        // Wraps the callback only on API 26 and 27. Null callbacks and ones that are already
        // wrapped are returned unchanged, so calling this twice does not wrap twice.
        @JvmStatic
        fun wrapActionModeCallback(callback: ActionMode.Callback?, view: TextView): ActionMode.Callback? {
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= 26 && sdk <= 27 && callback !is ActionModeCallbackWrapper && callback != null) {
                return ActionModeCallbackWrapper(callback, view)
            }
            return callback
        }

        // Copies until read returns -1. Both streams stay open, because the caller's use blocks
        // close them.
        @JvmStatic
        @Throws(IOException::class)
        fun copyFile(input: FileInputStream, output: FileOutputStream) {
            val buffer = ByteArray(8192)
            var read = input.read(buffer)
            while (read >= 0) {
                output.write(buffer, 0, read)
                read = input.read(buffer)
            }
        }

        // Builds a three-element list in the order code, message, details. An ExceptionWithDetails
        // supplies those values itself, while any other exception supplies its toString, its
        // simple class name, and its cause with the full stack trace.
        @JvmStatic
        fun wrapError(e: Exception): ArrayList<Any?> {
            val list = ArrayList<Any?>(3)
            if (e is ExceptionWithDetails) {
                list.add(e.code)
                list.add(e.message)
                list.add(e.details)
                return list
            }
            list.add(e.toString())
            list.add(e.javaClass.simpleName)
            list.add("Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e))
            return list
        }

        // A size of 0 means the field is absent and gives null. The position needs no adjustment
        // in that case, because start plus 0 is where it already is.
        @JvmStatic
        fun createBundle(parcel: Parcel, header: Int): Bundle? {
            val size = readSize(parcel, header)
            val start = parcel.dataPosition()
            if (size == 0) {
                return null
            }
            val bundle = parcel.readBundle()
            // The position is forced to start plus size after reading, so the next field is read
            // from the right offset even if the value used fewer bytes than the header declared.
            parcel.setDataPosition(start + size)
            return bundle
        }

        // Same three-element layout as the fallback in wrapError, but for any Throwable, including
        // Errors.
        @JvmStatic
        fun wrapThrowable(e: Throwable): ArrayList<Any?> {
            val list = ArrayList<Any?>(3)
            list.add(e.toString())
            list.add(e.javaClass.simpleName)
            list.add("Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e))
            return list
        }

        // Same absent-field and repositioning rules as createBundle, applied to a length-prefixed
        // byte array.
        @JvmStatic
        fun createByteArray(parcel: Parcel, header: Int): ByteArray? {
            val size = readSize(parcel, header)
            val start = parcel.dataPosition()
            if (size == 0) {
                return null
            }
            val bytes = parcel.createByteArray()
            parcel.setDataPosition(start + size)
            return bytes
        }

        // Like readAndCheckSize, but for a size the caller has already decoded. The message shows
        // the size in decimal and in hex.
        @JvmStatic
        fun checkSize(parcel: Parcel, size: Int, expected: Int) {
            if (size != expected) {
                val hex = Integer.toHexString(size)
                val message = Outlines.completeWith(
                    StringBuilder("Expected size ").append(expected).append(" got ").append(size).append(" (0x"),
                    hex, ")"
                )
                throw ParcelReadException(message, parcel)
            }
        }

        // Turns a credential-creation error type string into an exception. Each of the 29 known
        // DOM error types maps, in listed order, to a DomErrorCode from 0 to 28. An unknown type
        // gives a CreateCredentialUnknownException that carries the original type and message.
        @JvmStatic
        fun createCredentialException(type: String, message: String?): CreateCredentialFailure {
            try {
                // The factory is built before the lookup so that every known type is created
                // through the same factory.
                val factory = CreateDomExceptionFactory(DomErrorCode(26), null)
                val exception: Exception = when (type) {
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ABORT_ERROR" ->
                        AppUtils.createException(DomErrorCode(0), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_CONSTRAINT_ERROR" ->
                        AppUtils.createException(DomErrorCode(1), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_DATA_CLONE_ERROR" ->
                        AppUtils.createException(DomErrorCode(2), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_DATA_ERROR" ->
                        AppUtils.createException(DomErrorCode(3), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ENCODING_ERROR" ->
                        AppUtils.createException(DomErrorCode(4), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_HIERARCHY_REQUEST_ERROR" ->
                        AppUtils.createException(DomErrorCode(5), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_IN_USE_ATTRIBUTE_ERROR" ->
                        AppUtils.createException(DomErrorCode(6), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_CHARACTER_ERROR" ->
                        AppUtils.createException(DomErrorCode(7), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_MODIFICATION_ERROR" ->
                        AppUtils.createException(DomErrorCode(8), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_NODE_TYPE_ERROR" ->
                        AppUtils.createException(DomErrorCode(9), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_STATE_ERROR" ->
                        AppUtils.createException(DomErrorCode(10), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NAMESPACE_ERROR" ->
                        AppUtils.createException(DomErrorCode(11), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NETWORK_ERROR" ->
                        AppUtils.createException(DomErrorCode(12), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NO_MODIFICATION_ALLOWED_ERROR" ->
                        AppUtils.createException(DomErrorCode(13), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_ALLOWED_ERROR" ->
                        AppUtils.createException(DomErrorCode(14), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_FOUND_ERROR" ->
                        AppUtils.createException(DomErrorCode(15), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_READABLE_ERROR" ->
                        AppUtils.createException(DomErrorCode(16), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_SUPPORTED_ERROR" ->
                        AppUtils.createException(DomErrorCode(17), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_OPERATION_ERROR" ->
                        AppUtils.createException(DomErrorCode(18), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_OPT_OUT_ERROR" ->
                        AppUtils.createException(DomErrorCode(19), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_QUOTA_EXCEEDED_ERROR" ->
                        AppUtils.createException(DomErrorCode(20), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_READ_ONLY_ERROR" ->
                        AppUtils.createException(DomErrorCode(21), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_SECURITY_ERROR" ->
                        AppUtils.createException(DomErrorCode(22), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_SYNTAX_ERROR" ->
                        AppUtils.createException(DomErrorCode(23), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TIMEOUT_ERROR" ->
                        AppUtils.createException(DomErrorCode(24), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TRANSACTION_INACTIVE_ERROR" ->
                        AppUtils.createException(DomErrorCode(25), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_UNKNOWN_ERROR" ->
                        AppUtils.createException(DomErrorCode(26), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_VERSION_ERROR" ->
                        AppUtils.createException(DomErrorCode(27), message, factory)
                    "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_WRONG_DOCUMENT_ERROR" ->
                        AppUtils.createException(DomErrorCode(28), message, factory)
                    else -> throw UnknownTypeException()
                }
                // The created exception must be a CreateCredentialFailure, or this cast throws
                // ClassCastException, which the catch below does not handle.
                return exception as CreateCredentialFailure
            } catch (e: UnknownTypeException) {
                // Only an UnknownTypeException from the else branch reaches this fallback.
                return CreateCredentialUnknownException(type, message)
            }
        }

        // Decodes the field size from the header and requires it to equal expected. For an
        // extended header this reads one int from the parcel before the comparison.
        @JvmStatic
        fun readAndCheckSize(parcel: Parcel, header: Int, expected: Int) {
            val size = readSize(parcel, header)
            if (size != expected) {
                val hex = Integer.toHexString(size)
                val message = Outlines.completeWith(
                    StringBuilder("Expected size ").append(expected).append(" got ").append(size).append(" (0x"),
                    hex, ")"
                )
                throw ParcelReadException(message, parcel)
            }
        }

        // Same mapping as createCredentialException, but for credential-retrieval type strings. It
        // yields GetCredentialFailure instances and falls back to GetCredentialUnknownException
        // for unknown types.
        @JvmStatic
        fun getCredentialException(type: String, message: String?): GetCredentialFailure {
            try {
                val factory = GetDomExceptionFactory(DomErrorCode(26), null)
                val exception: Exception = when (type) {
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ABORT_ERROR" ->
                        AppUtils.createException(DomErrorCode(0), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_CONSTRAINT_ERROR" ->
                        AppUtils.createException(DomErrorCode(1), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_DATA_CLONE_ERROR" ->
                        AppUtils.createException(DomErrorCode(2), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_DATA_ERROR" ->
                        AppUtils.createException(DomErrorCode(3), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ENCODING_ERROR" ->
                        AppUtils.createException(DomErrorCode(4), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_HIERARCHY_REQUEST_ERROR" ->
                        AppUtils.createException(DomErrorCode(5), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_IN_USE_ATTRIBUTE_ERROR" ->
                        AppUtils.createException(DomErrorCode(6), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_CHARACTER_ERROR" ->
                        AppUtils.createException(DomErrorCode(7), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_MODIFICATION_ERROR" ->
                        AppUtils.createException(DomErrorCode(8), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_NODE_TYPE_ERROR" ->
                        AppUtils.createException(DomErrorCode(9), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_STATE_ERROR" ->
                        AppUtils.createException(DomErrorCode(10), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NAMESPACE_ERROR" ->
                        AppUtils.createException(DomErrorCode(11), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NETWORK_ERROR" ->
                        AppUtils.createException(DomErrorCode(12), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NO_MODIFICATION_ALLOWED_ERROR" ->
                        AppUtils.createException(DomErrorCode(13), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_ALLOWED_ERROR" ->
                        AppUtils.createException(DomErrorCode(14), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_FOUND_ERROR" ->
                        AppUtils.createException(DomErrorCode(15), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_READABLE_ERROR" ->
                        AppUtils.createException(DomErrorCode(16), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_SUPPORTED_ERROR" ->
                        AppUtils.createException(DomErrorCode(17), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_OPERATION_ERROR" ->
                        AppUtils.createException(DomErrorCode(18), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_OPT_OUT_ERROR" ->
                        AppUtils.createException(DomErrorCode(19), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_QUOTA_EXCEEDED_ERROR" ->
                        AppUtils.createException(DomErrorCode(20), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_READ_ONLY_ERROR" ->
                        AppUtils.createException(DomErrorCode(21), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_SECURITY_ERROR" ->
                        AppUtils.createException(DomErrorCode(22), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_SYNTAX_ERROR" ->
                        AppUtils.createException(DomErrorCode(23), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TIMEOUT_ERROR" ->
                        AppUtils.createException(DomErrorCode(24), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TRANSACTION_INACTIVE_ERROR" ->
                        AppUtils.createException(DomErrorCode(25), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_UNKNOWN_ERROR" ->
                        AppUtils.createException(DomErrorCode(26), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_VERSION_ERROR" ->
                        AppUtils.createException(DomErrorCode(27), message, factory)
                    "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_WRONG_DOCUMENT_ERROR" ->
                        AppUtils.createException(DomErrorCode(28), message, factory)
                    else -> throw UnknownTypeException()
                }
                // The created exception must be a GetCredentialFailure, or this cast throws
                // ClassCastException outside the catch below.
                return exception as GetCredentialFailure
            } catch (e: UnknownTypeException) {
                return GetCredentialUnknownException(type, message)
            }
        }

        // Reads a nested object with the given creator. Because the position is reset to start
        // plus size afterwards, a creator that reads too few or too many bytes does not shift the
        // next field.
        @JvmStatic
        fun createParcelable(parcel: Parcel, header: Int, creator: Parcelable.Creator<*>): Parcelable? {
            val size = readSize(parcel, header)
            val start = parcel.dataPosition()
            if (size == 0) {
                return null
            }
            val parcelable = creator.createFromParcel(parcel) as Parcelable
            parcel.setDataPosition(start + size)
            return parcelable
        }

        // An absent field (size 0) gives null. Otherwise readString consumes its own length
        // prefix, and the position is then reset to the declared end.
        @JvmStatic
        fun createString(parcel: Parcel, header: Int): String? {
            val size = readSize(parcel, header)
            val start = parcel.dataPosition()
            if (size == 0) {
                return null
            }
            val value = parcel.readString()
            parcel.setDataPosition(start + size)
            return value
        }

        // Reads a typed array with the creator, returns null for an absent field, and repositions
        // to the declared end like the other readers.
        @JvmStatic
        fun <T : Parcelable> createTypedArray(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): Array<T>? {
            val size = readSize(parcel, header)
            val start = parcel.dataPosition()
            if (size == 0) {
                return null
            }
            val values = parcel.createTypedArray(creator)
            parcel.setDataPosition(start + size)
            return values
        }

        // List form of createTypedArray with the same null and repositioning rules.
        @JvmStatic
        fun <T : Parcelable> createTypedList(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): ArrayList<T>? {
            val size = readSize(parcel, header)
            val start = parcel.dataPosition()
            if (size == 0) {
                return null
            }
            val list = parcel.createTypedArrayList(creator)
            parcel.setDataPosition(start + size)
            return list
        }

        // A null input gives null. Malformed input makes Base64.decode throw
        // IllegalArgumentException.
        @JvmStatic
        fun decodeBase64(value: String?): ByteArray? {
            if (value == null) {
                return null
            }
            // URL_SAFE | NO_PADDING | NO_WRAP
            return Base64.decode(value, 11)
        }

        // Deep equality paired with deepHashCode. It is true for the same reference or two nulls,
        // and false when only one side is null or the container kinds differ. Arrays, lists and
        // maps are compared by content, recursing into elements, and doubles and floats use the
        // -0.0 and NaN rules of doubleEquals and floatEquals.
        @JvmStatic
        fun deepEquals(first: Any?, second: Any?): Boolean {
            if (first !== second) {
                if (first != null && second != null) {
                    // Arrays of the same primitive type are compared element by element. Arrays of
                    // different kinds never match each other and end in the false result at the
                    // bottom.
                    if (first is ByteArray && second is ByteArray) {
                        return Arrays.equals(first, second)
                    }
                    if (first is IntArray && second is IntArray) {
                        return Arrays.equals(first, second)
                    }
                    if (first is LongArray && second is LongArray) {
                        return Arrays.equals(first, second)
                    }
                    // Double and float arrays go element by element through doubleEquals or
                    // floatEquals, so an array holding NaN can equal its own copy.
                    if (first is DoubleArray && second is DoubleArray) {
                        if (first.size == second.size) {
                            for (i in first.indices) {
                                if (!doubleEquals(first[i], second[i])) {
                                    return false
                                }
                            }
                            return true
                        }
                    } else if (first is FloatArray && second is FloatArray) {
                        if (first.size == second.size) {
                            for (i in first.indices) {
                                if (!floatEquals(first[i], second[i])) {
                                    return false
                                }
                            }
                            return true
                        }
                    } else if (first is Array<*> && second is Array<*>) {
                        if (first.size == second.size) {
                            for (i in first.indices) {
                                if (!deepEquals(first[i], second[i])) {
                                    return false
                                }
                            }
                            return true
                        }
                    } else if (first is List<*> && second is List<*>) {
                        // With equal sizes, the loop returns true when either iterator runs out,
                        // and it leaves the loop on the first element pair that is not deepEquals,
                        // which reaches the false result below.
                        if (first.size == second.size) {
                            val iterator = first.iterator()
                            val otherIterator = second.iterator()
                            do {
                                if (!iterator.hasNext() || !otherIterator.hasNext()) {
                                    return true
                                }
                            } while (deepEquals(iterator.next(), otherIterator.next()))
                        }
                    } else {
                        // Anything that is not a pair of maps ends here: boxed doubles and floats
                        // use the special rules, and everything else uses ordinary equals.
                        if (first !is Map<*, *> || second !is Map<*, *>) {
                            if (first is Double && second is Double) {
                                return doubleEquals(first, second)
                            }
                            if (first is Float && second is Float) {
                                return floatEquals(first, second)
                            }
                            return first == second
                        }
                        // For each entry of first, the matching key is found by a linear
                        // deepEquals scan of second, so array-valued keys can match. This takes
                        // time proportional to the product of the two sizes.
                        if (first.size == second.size) {
                            for (entry in first.entries) {
                                val key = entry.key
                                val iterator = second.entries.iterator()
                                var otherEntry: Map.Entry<*, *>
                                do {
                                    if (!iterator.hasNext()) {
                                        return false
                                    }
                                    otherEntry = iterator.next()
                                } while (!deepEquals(key, otherEntry.key))
                                if (deepEquals(entry.value, otherEntry.value)) {
                                    continue
                                }
                                return false
                            }
                            return true
                        }
                    }
                }
                // Reached on a size mismatch, a differing element, or a null on only one side.
                return false
            }
            return true
        }
    }
}
