/*
 * Binds a found-request row to a FoundRequestItemViewModel and redraws only what the change bits
 * in dirtyFlags call for. setViewModel and model property callbacks set bits and request a rebind.
 * executeBindings then takes and clears the bits, reads the model, and sets the photo, title,
 * date, response-needed mark, background color and row alpha. The click listener is attached only
 * on a full rebind, and a tap goes to handleClick, which opens the request details through the
 * model.
 */
package app.ui.binding;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import app.media.ViewBindings;
import app.ui.generated.callback.ClickListenerAdapter;
import app.events.status.FoundRequestStatus;
import com.renvodor.BR;
import com.renvodor.userEvents.dataObjects.UserFoundRequest;
import com.renvodor.userEvents.viewModels.FoundRequestItemViewModel;

public class FoundRequestBindingImpl extends FoundRequestBinding implements ClickListenerAdapter.ClickCallback {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;

	private static final SparseIntArray sViewsWithIds = null;

	private final LinearLayout rootLayout;
	private final TextView dateText;
	private final View.OnClickListener clickListener;

	/**
	 * Bits: 0x1 is model replaced or property 0, 0x2 is property 11, 0x4 is property 9, and 0x8 is
	 * a full rebind. invalidateAll sets 0x8, and every mask in executeBindings includes it.
	 */
	private long dirtyFlags = -1;

	@Override
	public void setViewModel (FoundRequestItemViewModel viewModel) {
		// Listener slot 0 follows the new model. A null model just drops the old registration.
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
		setViewModel ((FoundRequestItemViewModel) variable);
		return true;
	}

	public FoundRequestBindingImpl (DataBindingComponent bindingComponent, View root) {
		this (bindingComponent, root, mapBindings (bindingComponent, root, 5, sIncludes, sViewsWithIds));
	}

	private FoundRequestBindingImpl (DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Indices: 0 is the root LinearLayout, 1 the photo, 2 the title, 3 the date and 4 the
		// response-needed mark.
		super (bindingComponent, root, 1
			, (ImageView) bindings [1]
			, (ImageView) bindings [4]
			, (TextView) bindings [2]
		);
		this.photoImage.setTag (null);
		this.responseNeededMark.setTag (null);
		this.rootLayout = (LinearLayout) bindings [0];
		this.rootLayout.setTag (null);
		this.dateText = (TextView) bindings [3];
		this.dateText.setTag (null);
		this.titleText.setTag (null);
		setRootTag (root);
		// listeners
		clickListener = new ClickListenerAdapter (this, 1);
		// Sets only the full-rebind bit. That bit satisfies every mask, so the first pass fills
		// all views and attaches the listener.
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
			dirtyFlags = 0x8L;
		}
		requestRebind ();
	}

	@Override
	protected boolean onFieldChange (int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0:
				return onChangeViewModel ((FoundRequestItemViewModel) object, fieldId);
		}
		return false;
	}

	// maps a changed view model property id to its dirty flag
	private boolean onChangeViewModel (FoundRequestItemViewModel viewModel, int fieldId) {
		// Any other property id returns false and leaves dirtyFlags unchanged, so that change
		// triggers no rebind.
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
			case 9 : {
				synchronized (this) {
					dirtyFlags |= 0x4L;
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
			// Taking and clearing the bits under one lock keeps changes made during view updates
			// for the next pass.
			this.dirtyFlags = 0;
		}
		float rootAlpha = 0.0f;
		FoundRequestItemViewModel viewModel = this.viewModel;
		SpannableStringBuilder title = null;
		int statusColor = 0;
		String date;
		Bitmap image;
		int responseNeededVisibility;
		if ((dirtyFlags & 0xfL) != 0) {
			// Dimming, date, response-needed mark visibility and status color share mask 0x9. They refresh
			// only on model replacement or a full rebind.
			if ((dirtyFlags & 0x9L) != 0) {
				boolean dimmed;
				UserFoundRequest request;
				boolean responseNeededVisible;
				// A null model yields no date, a hidden mark, full opacity and status color 0.
				if (viewModel != null) {
					dimmed = viewModel.getNotInterested ();
					request = viewModel.getFoundRequest ();
					date = viewModel.getDateText ();
					responseNeededVisible = viewModel.getResponseNeeded ();
				} else {
					request = null;
					date = null;
					dimmed = false;
					responseNeededVisible = false;
				}
				dirtyFlags |= dimmed ? 0x80L : 0x40L;
				if ((dirtyFlags & 0x9L) != 0) {
					dirtyFlags |= responseNeededVisible ? 0x20L : 0x10L;
				}
				// Example: when getNotInterested returns true, the whole row is drawn at 20%
				// opacity; otherwise it is drawn at full opacity.
				rootAlpha = dimmed ? 0.2f : 1.0f;
				// INVISIBLE rather than GONE keeps the mark's space in the layout whether or
				// not it shows.
				responseNeededVisibility = responseNeededVisible ? View.VISIBLE : View.INVISIBLE;
				FoundRequestStatus status;
				if (request != null) {
					status = request.getStatus ();
				} else {
					status = null;
				}
				// With no request or no status, statusColor stays 0, so the background becomes a
				// fully transparent color drawable.
				if (status != null) {
					statusColor = status.getColor ();
				}
			} else {
				date = null;
				responseNeededVisibility = 0;
			}
			// The image comes from property 11 (bit 0x2) and is set on photoImage.
			image = (dirtyFlags & 0xbL) != 0 && viewModel != null ? viewModel.getPhoto () : null;
			// Mask 0xd covers replacement, property 9 and a full rebind. The title stays null when
			// the model is null.
			if ((dirtyFlags & 0xdL) != 0 && viewModel != null) {
				title = viewModel.getDisplayText ();
			}
		} else {
			image = null;
			date = null;
			responseNeededVisibility = 0;
			rootAlpha = 0.0f;
		}
		if ((dirtyFlags & 0xbL) != 0) {
			ViewBindings.setBitmap (this.photoImage, image);
		}
		if ((dirtyFlags & 0x9L) != 0) {
			this.responseNeededMark.setVisibility (responseNeededVisibility);
			ViewBindingAdapter.setBackground (this.rootLayout, Converters.convertColorToDrawable (statusColor));
			TextViewBindingAdapter.setText (this.dateText, date);
			// View.setAlpha exists only from API 11, hence the build check.
			if (getBuildSdkInt () >= Build.VERSION_CODES.HONEYCOMB) {
				this.rootLayout.setAlpha (rootAlpha);
			}
		}
		if ((dirtyFlags & 0x8L) != 0) {
			this.rootLayout.setOnClickListener (clickListener);
		}
		// Example: a property 9 change gives flags 0x4, which passes only this test. The title is
		// re-read and set, while photo, background, date and alpha keep their values.
		if ((dirtyFlags & 0xdL) != 0) {
			TextViewBindingAdapter.setText (this.titleText, title);
		}
	}

	// callbacks implementations

	@Override
	public final void handleClick (int sourceId, View callbackArg_0) {
		// localize variables for thread safety
		FoundRequestItemViewModel viewModel = this.viewModel;
		// The tap is ignored while no model is set, and the sourceId and view arguments are not
		// used.
		boolean viewModelNotNull = viewModel != null;
		if (viewModelNotNull) {
			viewModel.openDetails ();
		}
	}

}
