/*
 * Holds the paint, direction and line-breaking settings that a text layout is measured with; the
 * second constructor copies them from PrecomputedText.Params.
 */
package text

import android.text.PrecomputedText
import android.text.TextDirectionHeuristic
import android.text.TextPaint

/** What a text layout is measured with. */
class TextLayoutParams(
    val textPaint: TextPaint,
    val textDirection: TextDirectionHeuristic,
    val breakStrategy: Int,
    val hyphenationFrequency: Int
) {
    constructor(params: PrecomputedText.Params) :
        this(params.textPaint, params.textDirection, params.breakStrategy, params.hyphenationFrequency)
}
