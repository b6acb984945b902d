/*
 * Pushes text typed into the chat input back to the model: onChange reads messageInput as a string
 * and passes it to setDraft on the binding's current model, dropping the edit when no model is
 * set. ChatDialogBindingImpl attaches it as the text watcher's change callback on each
 * full-refresh pass.
 */
package app.ui.binding;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.renvodor.dialogues.viewModels.DialogViewModel;

class ChatDialogTextListener implements InverseBindingListener {
    final ChatDialogBindingImpl binding;

    ChatDialogTextListener(ChatDialogBindingImpl binding) {
        this.binding = binding;
    }

    @Override
    public void onChange() {
        String messageInputtext = TextViewBindingAdapter.getTextString(binding.messageInput);
        DialogViewModel viewModel = binding.viewModel;
        boolean viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.setDraft(messageInputtext);
        }
    }
}
