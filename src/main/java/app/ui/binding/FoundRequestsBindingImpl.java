/*
 * Shows the empty-state text only while the FoundRequestsViewModel reports isEmpty. Bits in
 * dirtyFlags record why a pass is due: 0x1 when the model is replaced or property 0 changes, 0x2
 * when property 7 changes, and 0x4 for a full refresh. setViewModel, onChangeViewModel and
 * invalidateAll set these bits and request a rebind. executeBindings clears them, and because its
 * single mask 0x7 covers all three, it re-reads isEmpty on any of them.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renvodor.BR;
import com.renvodor.R;
import com.renvodor.userEvents.viewModels.FoundRequestsViewModel;

public class FoundRequestsBindingImpl extends FoundRequestsBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Only the request list is found by id, into slot 2; slot 0 is the root and slot 1 the bound
     * empty text.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    @NonNull
    private final LinearLayout mboundView0;

    /**
     * Every access after construction holds synchronized (this); the constructor's invalidateAll
     * overwrites the initial all-ones value with 0x4.
     */
    private long dirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recyclerViewUserEvents, 2);
    }

    public FoundRequestsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, FoundRequestsBindingImpl.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    /**
     * Observing the model in slot 0 lets its property changes arrive through onFieldChange; bit
     * 0x1 forces isEmpty to be re-read on the next pass.
     */
    @Override
    public void setViewModel(@Nullable FoundRequestsViewModel viewModel) {
        this.updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags = dirtyFlags | 0x1L;
        }
        this.notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId != BR.viewModel) {
            return false;
        }
        setViewModel((FoundRequestsViewModel) variable);
        return true;
    }

    /**
     * Example: property 7 changes, onChangeViewModel sets 0x2, and 0x2 & 0x7 is non-zero, so
     * isEmpty is read and emptyTextView becomes VISIBLE if it is true and GONE if not. With a null
     * model isEmpty stays false, so the text is hidden.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        int viewModelIsEmptyViewVisibleViewGone = 0;
        boolean viewModelIsEmpty = false;
        FoundRequestsViewModel viewModel = this.viewModel;

        boolean dirtyFlagsAndValue7L = ((dirtyFlags & 0x7L) != 0);
        if (dirtyFlagsAndValue7L) {
            if (((dirtyFlags & 0x7L) != 0)) {
                if (viewModel != null) {
                    viewModelIsEmpty = viewModel.isEmpty();
                }
                if ((dirtyFlags & 0x7L) != 0) {
                    if (viewModelIsEmpty) {
                        dirtyFlags |= 0x10L;
                    } else {
                        dirtyFlags |= 0x8L;
                    }
                }
                viewModelIsEmptyViewVisibleViewGone = (viewModelIsEmpty) ? View.VISIBLE : View.GONE;
            }
        }

        if ((dirtyFlags & 0x7L) != 0) {
            this.emptyTextView.setVisibility(viewModelIsEmptyViewVisibleViewGone);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * The list comes from slot 2 and the empty text from slot 1, whatever order the base
     * constructor takes them in. The single observer slot matches setViewModel's registration.
     */
    private FoundRequestsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (RecyclerView) bindings[2], (TextView) bindings[1]);
        mboundView0 = (LinearLayout) bindings[0];

        this.mboundView0.setTag(null);

        this.emptyTextView.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangeViewModel((FoundRequestsViewModel) observable, fieldId);
            }
        }
        return false;
    }

    // Maps the changed property ids of the view model to dirty flags.
    private boolean onChangeViewModel(FoundRequestsViewModel viewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 7) {
            synchronized (this) {
                this.dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
}
