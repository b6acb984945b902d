/*
 * Exposes the name and the formatted birth date to data binding, each setter notifying its BR id,
 * while gender and the raw date change only through the click and picker callbacks.
 * hasUnsavedChanges compares the working values with userInfo field by field. The photos live in
 * one mutable list that the adapter from createPhotoAdapter also holds, and updatePhotos refills
 * that list in place.
 */
package com.renvodor.userProfile.viewModels

import android.content.Context
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.fragment.app.FragmentManager
import app.userprofile.photos.PhotoPreviewAdapter
import app.userprofile.ui.DatePickerFragment
import com.renvodor.BR
import com.renvodor.api.dtos.UserPhotoDto
import com.renvodor.base.user.UserInfo
import com.renvodor.userProfile.enums.Gender
import com.renvodor.userProfile.services.PhotoService
import com.renvodor.userProfile.services.UserProfileService
import java.text.DateFormat
import java.util.Date

/**
 * Backs the profile editor. The edited name, gender and birth date stay here until saveChanges
 * writes them to userInfo and saves it through UserProfileService.
 */
class UserProfileViewModel(private val userInfo: UserInfo,
                           private val context: Context,
                           private val photoService: PhotoService,
                           private val userProfileService: UserProfileService,
                           private val fragmentManager: FragmentManager) : BaseObservable() {

    private val photoDtos = mutableListOf<UserPhotoDto>()
    private var photoAdapter: PhotoPreviewAdapter? = null
    /**
     * Declared before dateOfBirthText because that property's initializer formats it; in the other
     * order it would still be null here and the text would start empty.
     */
    private var dateOfBirth: Date? = userInfo.dateOfBirth

    @Bindable
    var name: String = userInfo.name
        set(value) {
            field = value
            notifyPropertyChanged(BR.name)
        }

    /**
     * The birth date as shown in the editor's date field.
     */
    @Bindable
    var dateOfBirthText: String = formatDate(dateOfBirth)
        set(value) {
            field = value
            notifyPropertyChanged(BR.dateOfBirthText)
        }

    var gender: Gender = userInfo.gender

    /**
     * Dates compare with Date.equals, so by instant; changing a field and then setting it back to
     * its original value makes this false again.
     */
    fun hasUnsavedChanges() =
        name != userInfo.name || gender != userInfo.gender || dateOfBirth != userInfo.dateOfBirth

    /**
     * userInfo gets the values before the service call, so hasUnsavedChanges is already false
     * while this suspends and stays false if the call throws.
     */
    suspend fun saveChanges() {
        userInfo.name = name
        userInfo.gender = gender
        userInfo.dateOfBirth = dateOfBirth
        userProfileService.saveUserAndUpdateUserHolder(userInfo)
    }

    /**
     * The adapter shares this model's photo list, so updatePhotos refills what it shows.
     */
    fun createPhotoAdapter(): PhotoPreviewAdapter =
        PhotoPreviewAdapter(photoDtos, context, photoService).also { photoAdapter = it }

    fun updatePhotos(photos: MutableList<UserPhotoDto>) {
        // The list is cleared and refilled rather than replaced, because the adapter keeps a
        // reference to this same list.
        photoDtos.clear()
        photoDtos.addAll(photos)
        photoAdapter?.notifyDataSetChanged()
    }

    fun onDateSelected(date: Date) {
        dateOfBirth = date
        dateOfBirthText = formatDate(date)
    }

    fun onMaleClicked() {
        gender = Gender.Male
    }

    /**
     * The picker allows no date later than 18 years ago.
     */
    fun onDateOfBirthClicked() {
        DatePickerFragment.newInstance(DateChangeListener(this)).show(fragmentManager, "datePicker")
    }

    fun onFemaleClicked() {
        gender = Gender.Female
    }

    /**
     * getDateInstance uses the default style and locale; a null date gives an empty field.
     */
    private fun formatDate(date: Date?) = if (date == null) "" else DateFormat.getDateInstance().format(date)
}
