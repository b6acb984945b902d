/*
 * Base binding for the profile form: it exposes the photo list and keeps the UserProfileViewModel
 * that UserProfileBindingImpl stores in setViewModel; getViewModel returns that field, which is
 * null until a model is set.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renvodor.userProfile.viewModels.UserProfileViewModel;

public abstract class UserProfileBinding extends ViewDataBinding {
    public final RecyclerView recyclerView;

    protected UserProfileViewModel viewModel;

    protected UserProfileBinding(Object binding, View root, int bindingLocalFieldCount, RecyclerView recyclerView) {
        super(binding, root, bindingLocalFieldCount);
        this.recyclerView = recyclerView;
    }

    public abstract void setViewModel(UserProfileViewModel viewModel);

    public UserProfileViewModel getViewModel() {
        return viewModel;
    }

}
