/*
 * Base binding for the full-screen photo screen: it exposes the delete button, a
 * SubsamplingScaleImageView for the photo and a progress bar, and keeps the
 * FullScreenPhotoViewModel set through the abstract setViewModel. The inflate methods inflate the
 * fragment_fullscreen_photo layout via ViewDataBinding.inflateInternal and cast the result to this
 * type. The three-argument form passes the default DataBindingComponent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.renvodor.R;
import com.renvodor.userProfile.viewModels.FullScreenPhotoViewModel;

public abstract class FullscreenPhotoBinding extends ViewDataBinding {
    public final Button deleteButton;

    public final SubsamplingScaleImageView photoView;

    public final ProgressBar progressBar;

    protected FullScreenPhotoViewModel viewModel;

    protected FullscreenPhotoBinding(Object binding, View root, int bindingLocalFieldCount, Button deleteButton, SubsamplingScaleImageView photoView, ProgressBar progressBar) {
        super(binding, root, bindingLocalFieldCount);
        this.deleteButton = deleteButton;
        this.photoView = photoView;
        this.progressBar = progressBar;
    }

    public abstract void setViewModel(FullScreenPhotoViewModel viewModel);

    /**
     * Returns the model last stored by an implementation's setViewModel, or null if none has been
     * set.
     */
    public FullScreenPhotoViewModel getViewModel() {
        return viewModel;
    }

    @NonNull
    public static FullscreenPhotoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Takes an explicit component, which may be null; the cast relies on the layout producing a
     * FullscreenPhotoBinding.
     */
    @NonNull
    @Deprecated
    public static FullscreenPhotoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (FullscreenPhotoBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_fullscreen_photo, root, attachToRoot, component);
    }

}
