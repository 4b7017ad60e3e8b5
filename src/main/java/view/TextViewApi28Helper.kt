/*
 * Static wrappers over TextView and DecimalFormatSymbols accessors that exist only from API 28,
 * which keeps those calls in one place for callers.
 */
package view

import android.icu.text.DecimalFormatSymbols
import android.text.PrecomputedText
import android.widget.TextView

object TextViewApi28Helper {
    @JvmStatic
    fun getTextMetricsParams(textView: TextView): PrecomputedText.Params = textView.textMetricsParams

    @JvmStatic
    fun getDigitStrings(symbols: DecimalFormatSymbols): Array<String> = symbols.digitStrings

    @JvmStatic
    fun setFirstBaselineToTopHeight(view: TextView, height: Int) {
        view.firstBaselineToTopHeight = height
    }
}
