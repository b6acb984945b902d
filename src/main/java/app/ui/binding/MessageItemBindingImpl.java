/*
 * Each property change sets one bit, and executeBindings tests it together with the model bit 0x1
 * and the full-rebind bit 0x8 to decide which of three updates to run. The message text needs 0x1
 * or 0x8, the status text also accepts 0x2, and the visibility also accepts 0x4. A status change
 * therefore rewrites only the status label.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.renvodor.BR;
import com.renvodor.dialogues.descriptors.MessageStatuses;
import com.renvodor.dialogues.viewModels.MessageViewModel;

/**
 * Binds one chat message row: the message text and, under it, the delivery status, shown only
 * while the model's showStatus is set. Bits 0x1 to 0x4 track a model replacement and property ids
 * 22 (status) and 3 (showStatus), and 0x8 forces a full rebind.
 */
public class MessageItemBindingImpl extends MessageItemBinding {

	private final LinearLayout rootLayout;
	private final TextView statusText;

	/**
	 * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x8, which all
	 * three masks include.
	 */
	private long dirtyFlags = -1;

	public MessageItemBindingImpl (DataBindingComponent bindingComponent, View root) {
		// Three slots: the root, the message text and the status text, all found by tag.
		this (bindingComponent, root, mapBindings (bindingComponent, root, 3, null, null));
	}

	private MessageItemBindingImpl (DataBindingComponent bindingComponent, View root, Object[] bindings) {
		super (bindingComponent, root, 1
			, (TextView) bindings [1]
		);
		this.messageText.setTag (null);
		this.rootLayout = (LinearLayout) bindings [0];
		this.rootLayout.setTag (null);
		this.statusText = (TextView) bindings [2];
		this.statusText.setTag (null);
		setRootTag (root);
		invalidateAll ();
	}

	@Override
	public void setViewModel (MessageViewModel viewModel) {
		// Slot 0 is the only registration, which is why onFieldChange rejects every other local
		// field id.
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
		setViewModel ((MessageViewModel) variable);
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
		// Example: property id 22 sets 0x2, which only mask 0xb includes, so only the status label
		// is rewritten.
		switch (fieldId) {
			case 0 :
				flag = 0x1L;
				break;
			case 22 :
				flag = 0x2L;
				break;
			case 3 :
				flag = 0x4L;
				break;
			default :
				// Unknown property ids return false, leaving the flags unchanged and requesting no
				// rebind.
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
			// The flags are copied and cleared together under the lock, so bits set during this
			// pass wait for the next one.
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
		MessageViewModel viewModel = this.viewModel;
		if ((dirtyFlags & 0x9L) != 0) {
			TextViewBindingAdapter.setText (this.messageText, viewModel != null ? viewModel.getMessageBody () : null);
		}
		if ((dirtyFlags & 0xbL) != 0) {
			// A null model or a null status both leave the status label empty.
			MessageStatuses status = viewModel != null ? viewModel.getStatus () : null;
			TextViewBindingAdapter.setText (this.statusText, status != null ? status.getText () : null);
		}
		if ((dirtyFlags & 0xdL) != 0) {
			// No bound model counts as false, so the status line is hidden.
			boolean showStatus = viewModel != null && viewModel.getShowStatus ();
			this.statusText.setVisibility (showStatus ? View.VISIBLE : View.GONE);
		}
	}
}
