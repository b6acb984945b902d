/*
 * Keeps the profile form in step with UserProfileViewModel in both directions. The model's name,
 * date-of-birth text and gender fill the name field, a date label and two radio buttons; typed
 * names go back through UserProfileTextListener, and clicks on the date label and the radio
 * buttons call the model. setViewModel, onChangeViewModel and invalidateAll record why a pass is
 * due and request a rebind. executeBindings consumes those bits and updates only the views whose
 * mask they hit; the constructor ends with invalidateAll so that the first pass attaches every
 * listener.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.renvodor.BR;
import com.renvodor.R;
import com.renvodor.userProfile.enums.Gender;
import com.renvodor.userProfile.viewModels.UserProfileViewModel;

import app.ui.generated.callback.ClickListenerAdapter;

/**
 * Binds the profile form to UserProfileViewModel. Dirty bits: 0x1 model replaced, 0x2 name, 0x4
 * dateOfBirthText, 0x8 full refresh.
 */
public class UserProfileBindingImpl extends UserProfileBinding implements ClickListenerAdapter.ClickCallback {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Only the photo list is located by id, into slot 5.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * Package-private rather than private, so UserProfileTextListener in the same package can read
     * the typed text.
     */
    @NonNull
    final EditText nameEditText;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final RadioButton mboundView3;
    @NonNull
    private final RadioButton mboundView4;
    @Nullable
    private final OnClickListener mCallback2;
    @Nullable
    private final OnClickListener mCallback3;
    @Nullable
    private final OnClickListener mCallback1;

    /**
     * Accessed under synchronized (this) after construction; invalidateAll in the constructor
     * replaces the all-ones start with 0x8.
     */
    private long dirtyFlags = -1L;

    /**
     * Built in a field initializer, so it exists before the constructor body runs invalidateAll;
     * it is attached to nameEditText on full-refresh passes.
     */
    private InverseBindingListener nameandroidTextAttrChanged = new UserProfileTextListener(this);

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recyclerViewUserPhotos, 5);
    }

    public UserProfileBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 6 slots: root, name, dateOfBirthText, the two gender buttons and the photo list.
        this(bindingComponent, root, UserProfileBindingImpl.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    /**
     * Example: property 15 changes and onChangeViewModel sets 0x4. Only the date mask 0xd contains
     * it, so the date label text is rewritten while the name field, the listeners and the radio
     * buttons are left alone.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Clearing under the lock means a change during this pass sets new bits and schedules
        // another pass rather than being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        String viewModelUserName = null;
        Gender viewModelGender = null;
        String viewModelDateOfBirthText = null;
        boolean viewModelGenderMale = false;
        boolean viewModelGenderFemale = false;
        UserProfileViewModel viewModel = this.viewModel;

        boolean dirtyFlagsAndValueFL = ((dirtyFlags & 0xfL) != 0);
        if (dirtyFlagsAndValueFL) {
            // Gender has no property id of its own, so the radio buttons follow the model only on
            // bit 0x1 or 0x8. A null model, or a gender that is neither Male nor Female, leaves
            // both buttons unchecked.
            if (((dirtyFlags & 0x9L) != 0)) {
                if (viewModel != null) {
                    viewModelGender = viewModel.getGender();
                }
                viewModelGenderMale = (viewModelGender) == (Gender.Male);
                viewModelGenderFemale = (viewModelGender) == (Gender.Female);
            }
            // 0xd = 0x1 | dateOfBirthText (0x4) | 0x8.
            if (((dirtyFlags & 0xdL) != 0)) {
                if (viewModel != null) {
                    viewModelDateOfBirthText = viewModel.getDateOfBirthText();
                }
            }
            // 0xb = 0x1 | name (0x2) | 0x8.
            if (((dirtyFlags & 0xbL) != 0)) {
                if (viewModel != null) {
                    viewModelUserName = viewModel.getName();
                }
            }
        }

        // TextViewBindingAdapter.setText skips the write when the text already matches, so a name
        // echoed back through setName does not rewrite the field the user is typing in.
        if ((dirtyFlags & 0xbL) != 0) {
            TextViewBindingAdapter.setText(nameEditText, viewModelUserName);
        }
        // The text watcher and the listeners are set only on a full refresh; each listener reads
        // the model at click time.
        if ((dirtyFlags & 0x8L) != 0) {
            TextViewBindingAdapter.setTextWatcher(nameEditText, null, null, null, nameandroidTextAttrChanged);
            mboundView2.setOnClickListener(mCallback1);
            mboundView3.setOnClickListener(mCallback2);
            mboundView4.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            TextViewBindingAdapter.setText(mboundView2, viewModelDateOfBirthText);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            CompoundButtonBindingAdapter.setChecked(mboundView3, viewModelGenderMale);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            CompoundButtonBindingAdapter.setChecked(mboundView4, viewModelGenderFemale);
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
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    /**
     * One observer slot, used by setViewModel's updateRegistration(0, …). A cast fails with
     * ClassCastException if a slot holds another view type.
     */
    private UserProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (RecyclerView) bindings[5]);
        mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        nameEditText = (EditText) bindings[1];
        this.nameEditText.setTag(null);
        mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        mboundView3 = (RadioButton) bindings[3];
        this.mboundView3.setTag(null);
        mboundView4 = (RadioButton) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // These ids match handleClick: 1 date label, 2 male button, 3 female button.
        mCallback2 = new ClickListenerAdapter(this, 2);
        mCallback3 = new ClickListenerAdapter(this, 3);
        mCallback1 = new ClickListenerAdapter(this, 1);
        invalidateAll();
    }

    /**
     * Observing the model in slot 0 routes its property changes to onFieldChange; bit 0x1 re-reads
     * name, date text and gender. With a null model the texts become null and both radio buttons
     * are unchecked.
     */
    @Override
    public void setViewModel(@Nullable UserProfileViewModel viewModel) {
        this.updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags = dirtyFlags | 0x1L;
        }
        this.notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Other variable ids return false; a value of another type fails the cast with
     * ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId != BR.viewModel) {
            return false;
        }
        setViewModel((UserProfileViewModel) variable);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangeViewModel((UserProfileViewModel) observable, fieldId);
            }
        }
        return false;
    }

    // Maps the changed property ids of the view model to dirty flags.
    private boolean onChangeViewModel(UserProfileViewModel viewModel, int fieldId) {
        // Id 0 sets the same bit as replacing the model; 5 maps to name and 15 to dateOfBirthText.
        // Other ids return false and cause no rebind.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 5) {
            synchronized (this) {
                this.dirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 15) {
            synchronized (this) {
                this.dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * A click on the date label calls onDateOfBirthClicked, and the radio buttons call
     * onMaleClicked or onFemaleClicked. Other ids, and clicks with no model set, do nothing.
     */
    @Override
    public final void handleClick(int sourceId, View view) {
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                // viewModel
                UserProfileViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);

                if (viewModelJavaLangObjectNull) {
                    viewModel.onDateOfBirthClicked();
                }
            }
            break;
            case 2: {
                // localize variables for thread safety
                // viewModel
                UserProfileViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);

                if (viewModelJavaLangObjectNull) {
                    viewModel.onMaleClicked();
                }
            }
            break;
            case 3: {
                // localize variables for thread safety
                // viewModel
                UserProfileViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);

                if (viewModelJavaLangObjectNull) { viewModel.onFemaleClicked(); }
            }
            break;
        }
    }
}
