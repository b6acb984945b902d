/*
 * Declares the binding type for one photo preview item. It exposes the photo ImageView and its
 * ProgressBar, holds the current UserPreviewPhotoViewModel for a subclass to set, and inflates
 * item_photo_preview through the data binding library, which picks the concrete class.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renvodor.R;
import com.renvodor.userProfile.viewModels.UserPreviewPhotoViewModel;

/**
 * Base class for one photo in the profile editor's photo strip, inflated from item_photo_preview.
 */
public abstract class PreviewPhotoBinding extends ViewDataBinding {

	public final ImageView photoImage;

	public final ProgressBar progressBar;

	/**
	 * Written by the subclass's setVm and returned by getVm; null until a model is set.
	 */
	protected UserPreviewPhotoViewModel vm;

	protected PreviewPhotoBinding (Object _bindingComponent, View _root, int _localFieldCount
		, ImageView photoImage
		, ProgressBar progressBar
	) {
		super (_bindingComponent, _root, _localFieldCount);
		this.photoImage = photoImage;
		this.progressBar = progressBar;
	}

	public abstract void setVm (UserPreviewPhotoViewModel vm);

	public UserPreviewPhotoViewModel getVm () {
		return vm;
	}

	/**
	 * The cast holds because DataBinderMapperImpl builds a PreviewPhotoBindingImpl for
	 * item_photo_preview.
	 */
	public static PreviewPhotoBinding inflate (LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		return (PreviewPhotoBinding) ViewDataBinding.inflateInternal (inflater, R.layout.item_photo_preview, root, attachToRoot, DataBindingUtil.getDefaultComponent ());
	}

}
