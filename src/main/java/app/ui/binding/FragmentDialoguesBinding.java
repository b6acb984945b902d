/*
 * Base binding for the dialogues list screen, holding the list and its empty-state text view. Both
 * inflate methods inflate the fragment_dialogues_main layout through
 * ViewDataBinding.inflateInternal and cast the result to this type; the short form passes the
 * default DataBindingComponent. There is no model variable, so callers fill the views directly.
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

public abstract class FragmentDialoguesBinding extends ViewDataBinding {
    public final RecyclerView recyclerView;

    public final TextView emptyTextView;

    protected FragmentDialoguesBinding(Object binding, View root, int bindingLocalFieldCount, RecyclerView recyclerView, TextView emptyTextView) {
        super(binding, root, bindingLocalFieldCount);
        this.recyclerView = recyclerView;
        this.emptyTextView = emptyTextView;
    }

    @NonNull
    public static FragmentDialoguesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentDialoguesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (FragmentDialoguesBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_dialogues_main, root, attachToRoot, component);
    }

}
