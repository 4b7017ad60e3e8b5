/*
 * String concatenation helpers and a text-paint setup shared by callers; the object holds no
 * state.
 */
package outline

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface

/** Message and paint helpers shared by several callers. */
object Outlines {
    /**
     * For example, withNumber("x", 3) gives "x3".
     */
    @JvmStatic
    fun withNumber(text: String, number: Int): String = text + number

    @JvmStatic
    fun withTwoNumbers(first: String, firstNumber: Int, second: String, secondNumber: Int): String =
        first + firstNumber + second + secondNumber

    /**
     * Appends text and then suffix to the caller's builder, so the builder keeps the new content
     * after the call.
     */
    @JvmStatic
    fun completeWith(builder: StringBuilder, text: String, suffix: String): String =
        builder.append(text).append(suffix).toString()

    @JvmStatic
    fun configureTextPaint(hexColor: String, paint: Paint, textSize: Float, typeface: Typeface?, style: Int) {
        // Color.parseColor throws IllegalArgumentException for a string it can't parse, and that
        // happens before the paint is changed.
        paint.color = Color.parseColor(hexColor)
        paint.textSize = textSize
        // A null typeface gives the default family in the requested style.
        paint.typeface = Typeface.create(typeface, style)
    }

    // What key dispatch throws for the unhandled-key listener at index.
    @JvmStatic
    fun unhandledListenerFailure(listeners: List<*>, index: Int): Throwable =
        IllegalStateException("Unhandled key listener " + listeners[index] + " was not dispatched")
}
