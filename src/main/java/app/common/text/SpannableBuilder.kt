/*
 * Appends bold text to a SpannableStringBuilder in one call.
 */
package app.common.text

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan

@Suppress("SpellCheckingInspection")
fun SpannableStringBuilder.appendBold(text: String): SpannableStringBuilder {
    // The start is taken before appending, so the span covers only the new text; the exclusive
    // flags keep text added later from turning bold.
    val startIndexOfBold = this.length
    this.append(text)
    this.setSpan(
        StyleSpan(Typeface.BOLD), startIndexOfBold,
        startIndexOfBold + text.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return this
}
