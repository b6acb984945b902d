/*
 * Declares the typed binding for the item_dialog_preview layout. It exposes the icon, thumbnail
 * and title views as final fields and holds the current DialogPreviewViewModel, while a subclass
 * supplies setViewModel and the rebinding logic. The static inflate methods are how callers create
 * a row.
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
import com.renvodor.dialogues.viewModels.DialogPreviewViewModel;

public abstract class DialogPreviewBinding extends ViewDataBinding {

	public final ImageView iconImage;

	public final ImageView thumbnailImage;

	public final TextView titleText;

	protected DialogPreviewViewModel viewModel;

	protected DialogPreviewBinding (Object _bindingComponent, View _root, int _localFieldCount
		, ImageView iconImage
		, ImageView thumbnailImage
		, TextView titleText
	) {
		// _localFieldCount tells the base class how many observable slots to reserve. The
		// implementation passes 1, the slot its view model uses.
		super (_bindingComponent, _root, _localFieldCount);
		this.iconImage = iconImage;
		this.thumbnailImage = thumbnailImage;
		this.titleText = titleText;
	}

	public abstract void setViewModel (DialogPreviewViewModel viewModel);

	public static DialogPreviewBinding inflate (LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		return inflate (inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent ());
	}

	@Deprecated
	public static DialogPreviewBinding inflate (LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
		// The cast holds only when item_dialog_preview is a data binding layout whose generated
		// binding extends this class.
		return (DialogPreviewBinding) ViewDataBinding.inflateInternal (inflater, R.layout.item_dialog_preview, root, attachToRoot, component);
	}

}
