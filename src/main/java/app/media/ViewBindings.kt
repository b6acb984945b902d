@file:JvmName("ViewBindings")

package app.media

import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

fun setBitmap(iv: ImageView, bitmap: Bitmap) {
    iv.setImageBitmap(bitmap)
}

fun setSubsamplingBitmap(iv: SubsamplingScaleImageView, bitmap: Bitmap) {
    // Caps zoom at ten times the bitmap's size.
    iv.maxScale = 10f
    iv.setImage(ImageSource.bitmap(bitmap))
}

/**
 * The format string takes one string argument, e.g. "%s new" with "3" gives "3 new"; a second
 * specifier throws.
 */
fun setFormattedText(btn: TextView, singleParameterString: String, firstStringParameter: String) {
    val result = String.format(singleParameterString, firstStringParameter)
    btn.text = result
}
