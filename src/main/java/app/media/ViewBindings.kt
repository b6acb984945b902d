/*
 * Three plain view setters: a bitmap into an ImageView, a bitmap into a zoomable
 * SubsamplingScaleImageView capped at tenfold scale, and a one-argument format string into a
 * TextView.
 */
@file:JvmName("ViewBindings")

package app.media

import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

fun setBitmap(imageView: ImageView, bitmap: Bitmap) {
    imageView.setImageBitmap(bitmap)
}

fun setSubsamplingBitmap(imageView: SubsamplingScaleImageView, bitmap: Bitmap) {
    imageView.maxScale = 10f
    imageView.setImage(ImageSource.bitmap(bitmap))
}

fun setFormattedText(textView: TextView, singleParameterString: String, firstStringParameter: String) {
    textView.text = String.format(singleParameterString, firstStringParameter)
}
