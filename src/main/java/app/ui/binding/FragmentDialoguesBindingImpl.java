/*
 * Binds the dialogues list layout, which has no variables or expressions. Both views are located
 * by id and exposed through FragmentDialoguesBinding, and nothing is ever pushed into them. The
 * dirty-flag cycle still runs so that pending work visibly ends: invalidateAll sets 0x2,
 * executeBindings clears it, and hasPendingBindings then returns false.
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

import com.renvodor.R;

public class FragmentDialoguesBindingImpl extends FragmentDialoguesBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Both views are found by id, the list into slot 1 and the empty text into slot 2; slot 0 is
     * the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    @NonNull
    private final LinearLayout mboundView0;

    private long dirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recyclerViewAllDialogues, 1);
        sViewsWithIds.put(R.id.textViewEmptyDialogues, 2);
    }

    public FragmentDialoguesBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, FragmentDialoguesBindingImpl.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    /**
     * Only clears the pending bits, since there are no expressions to evaluate.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Zero observer slots, so onFieldChange has nothing to receive and always returns false.
     */
    private FragmentDialoguesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (RecyclerView) bindings[1], (TextView) bindings[2]);
        mboundView0 = (LinearLayout) bindings[0];

        this.mboundView0.setTag(null);
        setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return false;
            }
        }
        return false;
    }
}
