/*
 * Declares the typed binding for the item_message layout. It exposes its single message TextView
 * and holds the MessageViewModel that a subclass applies through setViewModel; the static inflate
 * methods create instances.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renvodor.R;
import com.renvodor.dialogues.viewModels.MessageViewModel;

public abstract class MessageItemBinding extends ViewDataBinding {

	public final TextView messageText;

	protected MessageViewModel viewModel;

	protected MessageItemBinding (Object _bindingComponent, View _root, int _localFieldCount
		, TextView messageText
	) {
		super (_bindingComponent, _root, _localFieldCount);
		this.messageText = messageText;
	}

	public abstract void setViewModel (MessageViewModel viewModel);

	public static MessageItemBinding inflate (LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		return inflate (inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent ());
	}

	@Deprecated
	public static MessageItemBinding inflate (LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
		// Inflates item_message through the given component and casts the result. The cast holds
		// only when that layout's generated binding extends this class.
		return (MessageItemBinding) ViewDataBinding.inflateInternal (inflater, R.layout.item_message, root, attachToRoot, component);
	}

}
