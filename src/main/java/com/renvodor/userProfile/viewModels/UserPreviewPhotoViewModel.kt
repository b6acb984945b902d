package com.renvodor.userProfile.viewModels

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.databinding.BaseObservable
import app.common.result.onFailureMessage
import com.renvodor.BR
import com.renvodor.api.dtos.UserPhotoDto
import com.renvodor.userProfile.activities.FullScreenPhotosHolderActivity
import com.renvodor.userProfile.services.PhotoService
import java.io.Serializable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * One preview in a list. position must index photoDtos, or init throws IndexOutOfBoundsException.
 */
class UserPreviewPhotoViewModel(private val photoDtos: List<UserPhotoDto>,
                                private val position: Int,
                                private val context: Context,
                                private val photoService: PhotoService) : BaseObservable() {

    var isLoading = false
        set(value) {
            field = value
            // notifies the binding of the loading state change
            notifyPropertyChanged(BR.loading)
        }

    var bitmap: Bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        set(value) {
            field = value
            // notifies the binding of the bitmap change
            notifyPropertyChanged(BR.bitmap)
        }

    init {
        isLoading = true
        GlobalScope.launch {
            // The preview asks for quality 70.
            val result = photoService.loadPhoto(photoDtos[position].url, radius = 70)
            if (!result.isFailure) {
                bitmap = result.value
            }
            isLoading = false
            // the failure message is ignored
            result.onFailureMessage {  }
        }
    }

    fun openFullScreen() {
        val intent = Intent(context, FullScreenPhotosHolderActivity::class.java)
        // Needed for startActivity when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The cast selects the Serializable overload of putExtra. The whole list is passed, with
        // the position to open at.
        intent.putExtra("dtos", photoDtos as Serializable)
        intent.putExtra("position", position)
        context.startActivity(intent)
    }
}
