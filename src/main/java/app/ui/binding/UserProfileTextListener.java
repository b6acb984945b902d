/*
 * Copies text typed into the name field back to the model: onChange reads nameEditText as a string
 * and passes it to setName on the binding's current model, or drops it when no model is set.
 * UserProfileBindingImpl installs it as the text watcher's change callback on each full refresh.
 */
package app.ui.binding;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.renvodor.userProfile.viewModels.UserProfileViewModel;

class UserProfileTextListener implements InverseBindingListener {
    final UserProfileBindingImpl binding;

    UserProfileTextListener(UserProfileBindingImpl binding) {
        this.binding = binding;
    }

    @Override
    public void onChange() {
        String nameEditTexttext = TextViewBindingAdapter.getTextString(binding.nameEditText);
        UserProfileViewModel viewModel = binding.viewModel;
        boolean viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.setName(nameEditTexttext);
        }
    }
}
