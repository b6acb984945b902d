/*
 * Connects one DialogViewModel to the chat layout: it pushes the draft, avatar, contact name and
 * loading state into views, sends text edits back as the draft, and routes three clicks to the
 * model. setViewModel, onChangeViewModel and invalidateAll record changes as bits in dirtyFlags
 * (0x1 model replaced, 0x2 avatar, 0x4 loading, 0x8 draft, 0x10 full refresh), and each then asks
 * for a rebind. executeBindings later takes and clears those bits and touches only the views whose
 * mask they hit. The private constructor ends with invalidateAll, so the first pass, with bit
 * 0x10, installs the listeners and fills every view.
 */
package app.ui.binding;

import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.renvodor.BR;
import com.renvodor.R;
import com.renvodor.dialogues.viewModels.DialogViewModel;

import app.media.ViewBindings;
import app.ui.generated.callback.ClickListenerAdapter;

public class ChatDialogBindingImpl extends ChatDialogBinding implements ClickListenerAdapter.ClickCallback {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the five views that are found by id to slots 6 to 10 of the array mapBindings returns;
     * the private constructor reads those slots when it passes views to ChatDialogBinding.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final ImageView mboundView2;
    @Nullable
    private final OnClickListener mCallback1;
    @Nullable
    private final OnClickListener mCallback2;
    @Nullable
    private final OnClickListener mCallback3;

    /**
     * Created in the private constructor and attached to messageInput only on a full-refresh pass;
     * it copies typed text into the model's draft.
     */
    private InverseBindingListener messageInputandroidTextAttrChanged;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x10; every
     * later read and write holds synchronized (this).
     */
    private long dirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rl_dialog_header, 6);
        sViewsWithIds.put(R.id.separator_dialog_header, 7);
        sViewsWithIds.put(R.id.rv_messages_container, 8);
        sViewsWithIds.put(R.id.separator_dialog_bottom, 9);
        sViewsWithIds.put(R.id.cl_dialog_bottom, 10);
    }

    /**
     * Entry used when the layout is inflated: mapBindings walks root and fills an 11-slot array,
     * with slots 0 to 5 for the root and the views that carry bindings, and 6 to 10 through
     * sViewsWithIds.
     */
    public ChatDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ChatDialogBindingImpl.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    /**
     * Registers the new model in observer slot 0 so its property changes arrive through
     * onFieldChange, then sets bit 0x1, which every mask that reads the model includes. With a
     * null model every value keeps its default: empty texts, a null avatar handed to
     * ViewBindings.setBitmap, and a GONE progress bar.
     */
    @Override
    public void setViewModel(@Nullable DialogViewModel viewModel) {
        this.updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags = dirtyFlags | 1L;
        }
        this.notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Accepts only the view-model variable id; any other id returns false and changes nothing. A
     * value of another type fails the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId != BR.viewModel) {
            return false;
        }
        setViewModel((DialogViewModel) variable);
        return true;
    }

    /**
     * Example: property 14 changes and sets 0x4; 0x4 & 0x15 is non-zero, so only loading is read
     * and the progress bar updated, while the draft (0x19), avatar (0x13) and name (0x11) masks
     * miss it and those views keep their content.
     */
    @Override
    protected void executeBindings() {
        long dirtyValues;
        // The snapshot and the clear happen under one lock, so a change arriving during this pass
        // sets a fresh bit and is handled by a later pass instead of being lost.
        synchronized (this) {
            dirtyValues = dirtyFlags;
            dirtyFlags = 0;
        }

        String viewModelDraft = null;
        String viewModelContactName = null;
        boolean viewModelIsLoading = false;
        Bitmap viewModelAvatar = null;
        int viewProgressBarAndroidVisibilityVisibleGone = 0;
        DialogViewModel viewModel = this.viewModel;

        // The outer test is the union of all read masks. A value whose mask is missed stays at its
        // default, but it is never written, because each write mask below equals its read mask.
        boolean dirtyFlagsAndValue1fL = ((dirtyValues & 0x1fL) != 0);
        if (dirtyFlagsAndValue1fL) {
            // 0x19 = model replaced, draft (property 18) or full refresh.
            if (((dirtyValues & 0x19L) != 0)) {
                if (viewModel != null) {
                    viewModelDraft = viewModel.getDraft();
                }
            }
            // 0x13 = model replaced, avatar (property 11) or full refresh.
            if (((dirtyValues & 0x13L) != 0)) {
                if (viewModel != null) {
                    viewModelAvatar = viewModel.getAvatar();
                }
            }
            // 0x11: no property id maps to the contact name. It is re-read only when the model is
            // replaced or on a full refresh.
            if (((dirtyValues & 0x11L) != 0)) {
                if (viewModel != null) {
                    viewModelContactName = viewModel.getContactName();
                }
            }
            // 0x15 = model replaced, loading (property 14) or full refresh; a null model counts as
            // not loading, so the bar is hidden.
            if (((dirtyValues & 0x15L) != 0)) {
                if (viewModel != null) {
                    viewModelIsLoading = viewModel.getLoading();
                }
                if ((dirtyValues & 0x15) != 0) {
                    if (viewModelIsLoading) {
                        dirtyValues |= 0x40L;
                    } else {
                        dirtyValues |= 0x20L;
                    }
                }

                // read viewModel.isLoading ? VISIBLE : GONE
                viewProgressBarAndroidVisibilityVisibleGone = (viewModelIsLoading) ? View.VISIBLE : View.GONE;
            }
        }

        if ((dirtyValues & 0x19L) != 0) {
            // TextViewBindingAdapter.setText leaves the field alone when the text already matches,
            // so a draft written back by ChatDialogTextListener does not start another round of
            // edits.
            TextViewBindingAdapter.setText(this.messageInput, viewModelDraft);
        }
        // Listeners are attached only on a full refresh (0x10). A model change alone never
        // reattaches them, and the callbacks read the current model when clicked, so they need no
        // update when the model is replaced.
        if ((dirtyValues & 0x10L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.messageInput, null, null, null, this.messageInputandroidTextAttrChanged);
            this.sendButton.setOnClickListener(this.mCallback3);
            this.mboundView1.setOnClickListener(this.mCallback1);
            this.mboundView2.setOnClickListener(this.mCallback2);
        }
        if ((dirtyValues & 0x13L) != 0) {
            ViewBindings.setBitmap(this.mboundView2, viewModelAvatar);
        }
        if ((dirtyValues & 0x11L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, viewModelContactName);
        }
        if ((dirtyValues & 0x15L) != 0) {
            this.progressBar.setVisibility(viewProgressBarAndroidVisibilityVisibleGone);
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
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * Casts each mapped slot to its view type; a layout with a different view in a slot fails here
     * with ClassCastException. The 1 passed up is the number of observer slots, matching the
     * single updateRegistration(0, …) in setViewModel.
     */
    private ChatDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (ConstraintLayout) bindings[10], (EditText) bindings[4], (ImageView) bindings[5], (RelativeLayout) bindings[6], (RecyclerView) bindings[8], (View) bindings[9], (View) bindings[7], (ProgressBar) bindings[3]);
        // Assigned before invalidateAll, so the first full-refresh pass finds it non-null when
        // installing the text watcher.
        this.messageInputandroidTextAttrChanged = new ChatDialogTextListener(this);
        // Each bound view has its tag reset to null after mapBindings has found it; setRootTag
        // then ties the root view to this binding.
        this.messageInput.setTag(null);

        this.sendButton.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];

        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];

        this.mboundView1.setTag(null);
        this.mboundView2 = (ImageView) bindings[2];

        this.mboundView2.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        // These ids are what handleClick switches on: 1 contact name, 2 avatar, 3 send.
        this.mCallback3 = new ClickListenerAdapter(this, 3);
        this.mCallback1 = new ClickListenerAdapter(this, 1);
        this.mCallback2 = new ClickListenerAdapter(this, 2);
        this.invalidateAll();
    }

    /**
     * Slot 0 is the only registered observable, and any other slot reports no change. A true
     * result makes the base class request a rebind.
     */
    @Override
    protected boolean onFieldChange(int variableId, Object variable, int fieldId) {
        switch (variableId) {
            case 0: {
                return onChangeViewModel((DialogViewModel) variable, fieldId);
            }
        }
        return false;
    }

    // Maps the changed property ids of the view model to dirty flags.
    private boolean onChangeViewModel(DialogViewModel viewModel, int fieldId) {
        // Example: a change to property 11 sets 0x2, which only the avatar mask 0x13 contains. Id
        // 0 sets 0x1 and re-reads every model field, just as replacing the model does; ids not
        // listed return false and trigger nothing.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 11) {
            synchronized (this) {
                this.dirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 14) {
            synchronized (this) {
                this.dirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 18) {
            synchronized (this) {
                this.dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void handleClick(int sourceId, View view) {
        // sourceId is the id given to each ClickListenerAdapter in the constructor. Ids other than
        // 1 to 3 do nothing, and a click with no model set is ignored; the contact name and the
        // avatar both open the user profile.
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                // viewModel
                DialogViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);

                if (viewModelJavaLangObjectNull) {
                    viewModel.openUserProfile();
                }
            }
            break;
            case 2: {
                // localize variables for thread safety
                // viewModel
                DialogViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);

                if (viewModelJavaLangObjectNull) {
                    viewModel.openUserProfile();
                }
            }
            break;
            case 3: {
                // localize variables for thread safety
                // viewModel
                DialogViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);

                if (viewModelJavaLangObjectNull) { viewModel.onSendClicked(); }
            }
            break;
        }
    }
}
