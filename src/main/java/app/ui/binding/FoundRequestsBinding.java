/*
 * Base binding for the found-requests screen: it holds the request list, the empty-state text view
 * and the FoundRequestsViewModel that FoundRequestsBindingImpl stores in setViewModel. Both
 * inflate methods inflate the fragment_found_requests layout through
 * ViewDataBinding.inflateInternal, and the three-argument form passes the default
 * DataBindingComponent. The cast assumes that layout produces a FoundRequestsBinding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renvodor.R;
import com.renvodor.userEvents.viewModels.FoundRequestsViewModel;

public abstract class FoundRequestsBinding extends ViewDataBinding {
    public final RecyclerView requestsRecycler;

    public final TextView emptyTextView;

    protected FoundRequestsViewModel viewModel;

    protected FoundRequestsBinding(Object binding, View root, int bindingLocalFieldCount, RecyclerView requestsRecycler, TextView emptyTextView) {
        super(binding, root, bindingLocalFieldCount);
        this.requestsRecycler = requestsRecycler;
        this.emptyTextView = emptyTextView;
    }

    public abstract void setViewModel(FoundRequestsViewModel viewModel);

    /**
     * Returns whatever setViewModel last stored, or null before the first call.
     */
    public FoundRequestsViewModel getViewModel() {
        return viewModel;
    }

    @NonNull
    public static FoundRequestsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FoundRequestsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (FoundRequestsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_found_requests, root, attachToRoot, component);
    }

}
