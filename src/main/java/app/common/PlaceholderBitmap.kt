/*
 * Returns a new, blank 300 by 300 ARGB_8888 bitmap on each call.
 */
package app.common

import android.graphics.Bitmap

internal fun createPlaceholderBitmap() =
    Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
