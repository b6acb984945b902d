/*
 * Fills the first settings row with the current language name and routes clicks on four rows to
 * SettingsViewModel. dirtyFlags has two bits: 0x1 when setViewModel replaces the model, and 0x2
 * for a full refresh from invalidateAll. executeBindings re-reads the language name on either bit
 * and attaches the click listeners only on 0x2. The model is not observed, so a language change
 * inside the model reaches the row only when setViewModel or invalidateAll runs again.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.renvodor.BR;
import com.renvodor.settings.viewModels.SettingsViewModel;

import app.ui.generated.callback.ClickListenerAdapter;

public class SettingsBindingImpl extends SettingsBinding implements ClickListenerAdapter.ClickCallback {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Null because no view is looked up by id alone; mapBindings fills five slots, with 0 the root
     * and 1 to 4 the clickable rows.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final TextView mboundView4;
    @Nullable
    private final OnClickListener mCallback1;
    @Nullable
    private final OnClickListener mCallback4;
    @Nullable
    private final OnClickListener mCallback2;
    @Nullable
    private final OnClickListener mCallback3;

    /**
     * Every later access holds synchronized (this); the constructor's invalidateAll replaces the
     * all-ones start with 0x2.
     */
    private long dirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public SettingsBindingImpl(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, SettingsBindingImpl.mapBindings(bindingComponent, view, 5, sIncludes, sViewsWithIds));
    }

    /**
     * Unlike the other screens, this does not call updateRegistration, and the base is built with
     * zero observer slots, so property changes in the model never arrive. Bit 0x1 makes the next
     * pass re-read the language name.
     */
    @Override
    public void setViewModel(@Nullable SettingsViewModel viewModel) {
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
        setViewModel((SettingsViewModel) variable);
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        String viewModelCurrentLanguageName = null;
        SettingsViewModel viewModel = this.viewModel;

        // 0x3 = model replaced (0x1) | full refresh (0x2); the language name is read only then. A null
        // model leaves the first row's text null.
        boolean dirtyFlagsAndValue3L = ((dirtyFlags & 0x3L) != 0);
        if (dirtyFlagsAndValue3L) {
            if (((dirtyFlags & 0x3L) != 0)) {
                if (viewModel != null) {
                    viewModelCurrentLanguageName = viewModel.getCurrentLanguageName();
                }
            }
        }

        // Listeners read this.viewModel only when clicked, so attaching them once per full refresh
        // is enough even after the model is replaced.
        if ((dirtyFlags & 0x2L) != 0) {
            mboundView1.setOnClickListener(mCallback1);
            mboundView2.setOnClickListener(mCallback2);
            mboundView3.setOnClickListener(mCallback3);
            mboundView4.setOnClickListener(mCallback4);
        }

        // Also runs on bit 0x1, so swapping in a model with another language updates the row even
        // without observation.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(mboundView1, viewModelCurrentLanguageName);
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
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Each slot is cast to its view type and its tag reset; a layout with a different view in a
     * slot fails here with ClassCastException.
     */
    private SettingsBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0);
        mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(view);
        // Ids 1 to 4 are the cases handleClick switches on; the order of creation does not matter.
        mCallback1 = new ClickListenerAdapter(this, 1);
        mCallback4 = new ClickListenerAdapter(this, 4);
        mCallback2 = new ClickListenerAdapter(this, 2);
        mCallback3 = new ClickListenerAdapter(this, 3);
        invalidateAll();
    }

    /**
     * No observables are registered, so every slot reports no change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return false;
            }
        }
        return false;
    }

    /**
     * Ids 1 to 4 call chooseLanguage, showLicenses, openPrivacyPolicy and confirmDeleteProfile for
     * the rows mboundView1 to mboundView4. Other ids, and clicks with no model set, do nothing.
     */
    @Override
    public final void handleClick(int sourceId, View view) {
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                // viewModel
                SettingsViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);

                if (viewModelJavaLangObjectNull) {
                    viewModel.chooseLanguage();
                }
            }
            break;
            case 2: {
                // localize variables for thread safety
                // viewModel
                SettingsViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);

                if (viewModelJavaLangObjectNull) {
                    viewModel.showLicenses();
                }
            }
            break;
            case 3: {
                // localize variables for thread safety
                // viewModel
                SettingsViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);

                if (viewModelJavaLangObjectNull) {
                    viewModel.openPrivacyPolicy();
                }
            }
            break;
            case 4: {
                // localize variables for thread safety
                // viewModel
                SettingsViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);

                if (viewModelJavaLangObjectNull) {
                    viewModel.confirmDeleteProfile();
                }
            }
            break;
        }
    }
}
