/*
 * Keeps one photo preview in step with its UserPreviewPhotoViewModel. setVm and onFieldChange only
 * OR bits into dirtyFlags and ask for a rebind. executeBindings later takes the bits under the
 * lock and updates only the views whose mask matches. The single click listener routes back into
 * handleClick, which calls the current model.
 */
package app.ui.binding;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;

import app.media.ViewBindings;
import app.ui.generated.callback.ClickListenerAdapter;
import com.renvodor.BR;
import com.renvodor.userProfile.viewModels.UserPreviewPhotoViewModel;

/**
 * Binds one photo preview: the bitmap, a spinner while it loads, and a click that opens the
 * photos full screen. Bits 0x1 to 0x4 track a model replacement and property ids 2 (bitmap) and
 * 14 (loading), and 0x8 forces a full rebind.
 */
public class PreviewPhotoBindingImpl extends PreviewPhotoBinding implements ClickListenerAdapter.ClickCallback {

	private final FrameLayout rootLayout;
	/**
	 * Created once with source id 1 and attached on every full rebind. handleClick ignores the id
	 * because this is the only clickable view here.
	 */
	private final View.OnClickListener clickListener;

	private long dirtyFlags = -1;

	public PreviewPhotoBindingImpl (DataBindingComponent bindingComponent, View root) {
		// Three slots: the root, the photo and the spinner, all found by tag.
		this (bindingComponent, root, mapBindings (bindingComponent, root, 3, null, null));
	}

	private PreviewPhotoBindingImpl (DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Local field count 1 matches the single registration slot 0 used for the model.
		super (bindingComponent, root, 1
			, (ImageView) bindings [1]
			, (ProgressBar) bindings [2]
		);
		this.photoImage.setTag (null);
		this.progressBar.setTag (null);
		this.rootLayout = (FrameLayout) bindings [0];
		this.rootLayout.setTag (null);
		setRootTag (root);
		clickListener = new ClickListenerAdapter (this, 1);
		invalidateAll ();
	}

	@Override
	public void setVm (UserPreviewPhotoViewModel vm) {
		// Slot 0 is what onFieldChange later receives as localFieldId when this model reports a
		// property change.
		updateRegistration (0, vm);
		this.vm = vm;
		synchronized (this) {
			dirtyFlags |= 0x1L;
		}
		notifyPropertyChanged (BR.vm);
		super.requestRebind ();
	}

	@Override
	public boolean setVariable (int variableId, Object variable) {
		if (variableId != BR.vm) {
			return false;
		}
		setVm ((UserPreviewPhotoViewModel) variable);
		return true;
	}

	@Override
	public boolean hasPendingBindings () {
		synchronized (this) {
			return dirtyFlags != 0;
		}
	}

	public void invalidateAll () {
		synchronized (this) {
			// Both data masks, 0xb and 0xd, include 0x8, so this one bit refreshes the bitmap, the
			// spinner and the listener.
			dirtyFlags = 0x8L;
		}
		requestRebind ();
	}

	@Override
	protected boolean onFieldChange (int localFieldId, Object object, int fieldId) {
		long flag;
		if (localFieldId != 0) {
			return false;
		}
		switch (fieldId) {
			case 0 :
				flag = 0x1L;
				break;
			case 2 :
				flag = 0x2L;
				break;
			case 14 :
				flag = 0x4L;
				break;
			default :
				return false;
		}
		synchronized (this) {
			dirtyFlags |= flag;
		}
		return true;
	}

	@Override
	protected void executeBindings () {
		long dirtyFlags;
		synchronized (this) {
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
		UserPreviewPhotoViewModel vm = this.vm;
		if ((dirtyFlags & 0x8L) != 0) {
			this.rootLayout.setOnClickListener (clickListener);
		}
		// 0xb is 0x1, 0x2 and 0x8. When property 2 fires it sets 0x2 and reaches this block. With
		// no model the image is left untouched.
		if ((dirtyFlags & 0xbL) != 0 && vm != null) {
			Bitmap bitmap = vm.getBitmap ();
			ViewBindings.setBitmap (this.photoImage, bitmap);
		}
		if ((dirtyFlags & 0xdL) != 0) {
			// 0xd is 0x1, 0x4 and 0x8. Unlike the bitmap, a null model still hides the spinner.
			boolean loading = vm != null && vm.isLoading ();
			this.progressBar.setVisibility (loading ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public final void handleClick (int sourceId, View callbackArg_0) {
		UserPreviewPhotoViewModel vm = this.vm;
		if (vm != null) {
			vm.openFullScreen ();
		}
	}
}
