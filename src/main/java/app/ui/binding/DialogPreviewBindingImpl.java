/*
 * Keeps a dialog preview row in step with a DialogPreviewViewModel by recording what changed as
 * bits in dirtyFlags and redrawing only the matching views. setViewModel and model property
 * callbacks, which arrive through onFieldChange, set bits and request a rebind. executeBindings
 * then takes the bits, reads the model once and pushes title, subtitle, thumbnail and icon
 * visibility to the views. A tap on the root layout reaches handleClick.
 */
package app.ui.binding;

import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.media.ViewBindings;
import app.ui.generated.callback.ClickListenerAdapter;
import com.renvodor.BR;
import com.renvodor.dialogues.viewModels.DialogPreviewViewModel;

public class DialogPreviewBindingImpl extends DialogPreviewBinding implements ClickListenerAdapter.ClickCallback {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;

	private static final SparseIntArray sViewsWithIds = null;

	private final LinearLayout rootLayout;
	private final TextView subtitleText;

	private final View.OnClickListener clickListener;

	/**
	 * Bits: 0x1 is model replaced or property 0, 0x2 is property 11, 0x4 is property 12, 0x8 is
	 * property 19, and 0x10 is a full rebind. The constructor's invalidateAll overwrites this
	 * initial value with 0x10.
	 */
	private long dirtyFlags = -1;

	@Override
	public void setViewModel (DialogPreviewViewModel viewModel) {
		// Moves the change listener in slot 0 to the new model, so later property changes on it
		// reach onFieldChange.
		updateRegistration (0, viewModel);
		this.viewModel = viewModel;
		synchronized (this) {
			dirtyFlags |= 0x1L;
		}
		notifyPropertyChanged (BR.viewModel);
		super.requestRebind ();
	}

	@Override
	public boolean setVariable (int variableId, Object variable) {
		if (variableId != BR.viewModel) {
			return false;
		}
		setViewModel ((DialogPreviewViewModel) variable);
		return true;
	}

	public DialogPreviewBindingImpl (DataBindingComponent bindingComponent, View root) {
		this (bindingComponent, root, mapBindings (bindingComponent, root, 5, sIncludes, sViewsWithIds));
	}

	private DialogPreviewBindingImpl (DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Index 0 is the root LinearLayout, 1 the thumbnail, 2 the title, 3 the icon and 4 the
		// subtitle. The 1 passed first is the single observable slot, used for the view model.
		super (bindingComponent, root, 1
			, (ImageView) bindings [3]
			, (ImageView) bindings [1]
			, (TextView) bindings [2]
		);
		this.iconImage.setTag (null);
		this.thumbnailImage.setTag (null);
		this.rootLayout = (LinearLayout) bindings [0];
		this.rootLayout.setTag (null);
		this.subtitleText = (TextView) bindings [4];
		this.subtitleText.setTag (null);
		this.titleText.setTag (null);
		setRootTag (root);
		// listeners
		clickListener = new ClickListenerAdapter (this, 1);
		// Every mask in executeBindings includes 0x10, so the first pass sets all views and
		// attaches the click listener, which is bound only under that bit.
		invalidateAll ();
	}

	@Override
	public boolean hasPendingBindings () {
		synchronized (this) {
			if (dirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	public void invalidateAll () {
		synchronized (this) {
			dirtyFlags = 0x10L;
		}
		requestRebind ();
	}

	@Override
	protected boolean onFieldChange (int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0:
				return onChangeViewModel ((DialogPreviewViewModel) object, fieldId);
		}
		return false;
	}

	// maps a changed view model property id to its dirty flag
	private boolean onChangeViewModel (DialogPreviewViewModel viewModel, int fieldId) {
		switch (fieldId) {
			case 0 : {
				synchronized (this) {
					dirtyFlags |= 0x1L;
				}
				return true;
			}
			case 11 : {
				synchronized (this) {
					dirtyFlags |= 0x2L;
				}
				return true;
			}
			case 12 : {
				synchronized (this) {
					dirtyFlags |= 0x4L;
				}
				return true;
			}
			case 19 : {
				synchronized (this) {
					dirtyFlags |= 0x8L;
				}
				return true;
			}
		}
		return false;
	}

	@Override
	protected void executeBindings () {
		long dirtyFlags = 0;
		synchronized (this) {
			dirtyFlags = this.dirtyFlags;
			// Clearing under the lock means a change that arrives while views update sets fresh
			// bits for the next pass instead of being lost.
			this.dirtyFlags = 0;
		}
		DialogPreviewViewModel viewModel = this.viewModel;
		int iconVisibility = 0;
		String subtitle;
		Bitmap thumbnail;
		String title;
		if ((dirtyFlags & 0x1fL) != 0) {
			// Mask 0x15 covers replacement, property 12 and a full rebind. A null model, or
			// isFromCurrentUser returning false, hides the icon with GONE; otherwise it stays 0,
			// which is View.VISIBLE.
			if ((dirtyFlags & 0x15L) != 0) {
				boolean iconVisible = viewModel != null && viewModel.isFromCurrentUser ();
				dirtyFlags |= iconVisible ? 0x40L : 0x20L;
				if (!iconVisible) {
					iconVisibility = View.GONE;
				}
			}
			subtitle = (dirtyFlags & 0x19L) != 0 && viewModel != null ? viewModel.getMessageBody () : null;
			thumbnail = (dirtyFlags & 0x13L) != 0 && viewModel != null ? viewModel.getPreview () : null;
			// The title has mask 0x11, so it is re-read only on model replacement or a full
			// rebind, never on a single property change.
			title = (dirtyFlags & 0x11L) != 0 && viewModel != null ? viewModel.getName () : null;
		} else {
			subtitle = null;
			thumbnail = null;
			title = null;
			iconVisibility = 0;
		}
		// Each view is written only when one of its bits is set. For example, a property 19 change
		// gives flags 0x8, which passes only the 0x19 test, so just the subtitle is reset.
		if ((dirtyFlags & 0x15L) != 0) {
			this.iconImage.setVisibility (iconVisibility);
		}
		if ((dirtyFlags & 0x13L) != 0) {
			ViewBindings.setBitmap (this.thumbnailImage, thumbnail);
		}
		if ((dirtyFlags & 0x10L) != 0) {
			this.rootLayout.setOnClickListener (clickListener);
		}
		if ((dirtyFlags & 0x19L) != 0) {
			TextViewBindingAdapter.setText (this.subtitleText, subtitle);
		}
		if ((dirtyFlags & 0x11L) != 0) {
			TextViewBindingAdapter.setText (this.titleText, title);
		}
	}

	// callbacks implementations

	@Override
	public final void handleClick (int sourceId, View callbackArg_0) {
		// localize variables for thread safety
		DialogPreviewViewModel viewModel = this.viewModel;
		// With no model set the tap does nothing, and sourceId and the clicked view play no part.
		boolean viewModelNotNull = viewModel != null;
		if (viewModelNotNull) {
			viewModel.openDialog ();
		}
	}
}
