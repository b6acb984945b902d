/*
 * Base binding for the settings screen, holding only the SettingsViewModel that
 * SettingsBindingImpl stores and reads when clicked and when rebinding.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.renvodor.settings.viewModels.SettingsViewModel;

public abstract class SettingsBinding extends ViewDataBinding {
    protected SettingsViewModel viewModel;

    protected SettingsBinding(Object binding, View root, int bindingLocalFieldCount) {
        super(binding, root, bindingLocalFieldCount);
    }

    public abstract void setViewModel(SettingsViewModel viewModel);

}
