/*
 * Defines the typed binding for the found-request list row. Subclasses fill the view fields and
 * implement setViewModel, and callers get an instance through the static inflate methods, which
 * inflate item_found_request with the default component or a given one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renvodor.R;
import com.renvodor.userEvents.viewModels.FoundRequestItemViewModel;

/**
 * Base class for the found-request row inflated from item_found_request. It holds the photo,
 * response-needed mark and title views cast from mapBindings.
 */
public abstract class FoundRequestBinding extends ViewDataBinding {

	public final ImageView photoImage;

	public final ImageView responseNeededMark;

	public final TextView titleText;

	protected FoundRequestItemViewModel viewModel;

	protected FoundRequestBinding (Object _bindingComponent, View _root, int _localFieldCount
		, ImageView photoImage
		, ImageView responseNeededMark
		, TextView titleText
	) {
		// The view fields are final and assigned here, so the subclass must pass them already cast
		// from its bindings array.
		super (_bindingComponent, _root, _localFieldCount);
		this.photoImage = photoImage;
		this.responseNeededMark = responseNeededMark;
		this.titleText = titleText;
	}

	public abstract void setViewModel (FoundRequestItemViewModel viewModel);

	public static FoundRequestBinding inflate (LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		// Uses DataBindingUtil's default component, so this behaves like the deprecated overload
		// called with that component.
		return inflate (inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent ());
	}

	@Deprecated
	public static FoundRequestBinding inflate (LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
		return (FoundRequestBinding) ViewDataBinding.inflateInternal (inflater, R.layout.item_found_request, root, attachToRoot, component);
	}

}
