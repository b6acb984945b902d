/*
 * Fetches a user's photo records through the data-access layer and keeps them in a local cache. It
 * also turns image data into bitmaps for display or into bytes for upload. Listing and
 * single-photo lookups both write successful results into the cache. getPhoto reads the cache
 * first and asks the data layer only when the cache lookup fails. loadPhoto fetches and transforms
 * bitmaps with Glide, while uploadPhoto downscales a picked image before sending it.
 */
package com.renvodor.userProfile.services

import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import app.cache.PhotoDtoCache
import app.common.SafeRunner
import app.common.result.Outcome
import app.common.result.OperationResult
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.renvodor.api.dataAccess.PhotoDataAccess
import com.renvodor.api.dtos.UserPhotoDto
import com.renvodor.base.App
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PhotoService(
    private val photoDataAccess: PhotoDataAccess,
    private val photoDtoCachingService: PhotoDtoCache
) {
    suspend fun getAllUserPhotos(userId: String): Outcome<List<UserPhotoDto>>{
        val photosResult = photoDataAccess.getAllUserPhotos(userId)
        // The cache writes run in a fire-and-forget coroutine, so the result is returned before
        // they finish and their errors never reach the caller.
        GlobalScope.launch {
            if (!photosResult.isFailure){
                for (photoDto in photosResult.value){
                    photoDtoCachingService.savePhotoDto(photoDto.guid, photoDto)
                }
            }
        }
        return photosResult
    }

    // Falls back to a fixed photo guid when none is given
    suspend fun getPhoto(guid: String?): Outcome<UserPhotoDto>{
        val photoGuid: String = guid ?: "c50831d9-9c62-41cf-acf3-e93d784926a3"
        val cachePhotoDtoResult = photoDtoCachingService.loadPhotoDto(photoGuid)
        // On a cache hit the data layer is not called at all.
        if(!cachePhotoDtoResult.isFailure) return cachePhotoDtoResult
        val photoResult = photoDataAccess.getPhoto(photoGuid)
        if(!photoResult.isFailure){
            photoDtoCachingService.savePhotoDto(
                photoResult.value.guid,
                photoResult.value
            )
        }
        return photoResult
    }

    suspend fun deletePhoto(guid: String): OperationResult{
        return photoDataAccess.deletePhoto(guid)
    }

    fun loadPhoto(url: String, applyCircleCropTransform: Boolean = false, radius: Int = 0): Outcome<Bitmap> {
        return SafeRunner.run {
            val builder = Glide
                .with(App.INSTANCE)
                .asBitmap()
                .load(url)

            if (applyCircleCropTransform)
                builder.apply(RequestOptions.circleCropTransform())

            if (radius > 0)
                builder.apply(
                    RequestOptions().transforms(CenterCrop(), RoundedCorners(radius))
                )

            // submit().get() blocks the calling thread until Glide has produced the bitmap.
            return@run builder
                .submit()
                .get()
        }
    }

    suspend fun uploadPhoto(photoUri: Uri): Outcome<UserPhotoDto>{
        // 1500 is the pixel limit for the longer side of the uploaded image.
        val photoByteArray = scaleImageToBytes(photoUri, 1500)
        return photoDataAccess.addPhotoAsync(photoByteArray)
    }

    private fun scaleImageToBytes(photoUri: Uri, maxSize: Int): ByteArray {
        val bitmap =
            MediaStore.Images.Media.getBitmap(App.INSTANCE.contentResolver, photoUri)
        val width: Int = bitmap.width
        val height: Int = bitmap.height

        // An image that already fits the limit is sent as its original file bytes and format,
        // without re-encoding.
        if (bitmap.width <= maxSize && bitmap.height <= maxSize) {
            val inputStream = App.INSTANCE.contentResolver.openInputStream(photoUri)
            return inputStream.use { it.readBytes() }
        }

        val ratio = width.toFloat()/height.toFloat()
        val newWidth: Int
        val newHeight: Int

        // The longer side becomes maxSize and the other side keeps the aspect ratio. For example,
        // 3000x2000 gives a ratio of 1.5 and a size of 1500x1000, while 2000x4000 gives a ratio of
        // 0.5 and a size of 750x1500. A square image takes the else branch.
        if (ratio > 1){
            newWidth = maxSize
            newHeight = (maxSize / ratio).toInt()
        }
        else{
            newWidth = (maxSize * ratio).toInt()
            newHeight = maxSize
        }

        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
        val stream = ByteArrayOutputStream()
        // Scaled images are always re-encoded as JPEG at quality 100, whatever their source format
        // was.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        return stream.toByteArray()
    }
}
