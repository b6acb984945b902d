/*
 * Renders a full-screen photo, with delete and make-main controls, from a
 * FullScreenPhotoViewModel. Each model property change sets one dirty bit. executeBindings then
 * refreshes only the views those bits touch: the photo, the controls and make-main visibilities,
 * or the progress bar. The two buttons route through ClickListenerAdapter ids to handleClick,
 * which calls the model's delete or make-main action when a model is bound.
 */
package app.ui.binding;

import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import app.media.ViewBindings;
import app.ui.generated.callback.ClickListenerAdapter;
import com.renvodor.BR;
import com.renvodor.userProfile.viewModels.FullScreenPhotoViewModel;

/**
 * FullscreenPhotoBindingImpl binds a FullScreenPhotoViewModel to its views.
 */
public class FullscreenPhotoBindingImpl extends FullscreenPhotoBinding implements ClickListenerAdapter.ClickCallback {
    /**
     * Both tables are null: this layout has no included layouts, and every bound view is found
     * through its binding tag rather than by id.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDED_LAYOUTS;
    private static final SparseIntArray VIEWS_WITH_IDS;


    private final FrameLayout rootFrame;

    private final RelativeLayout controlsLayout;
    private final Button makeMainButton;
    private final View.OnClickListener makeMainClickListener;
    private final View.OnClickListener deleteClickListener;

    /**
     * Dirty bits: 1 = view model replaced or its field 0 changed, 2 = field 2 (photo), 4 = field
     * 14 (loading), 8 = full invalidation (listeners). Bits 16 to 512 only record which way a
     * boolean went and are never read. Starting at -1 marks everything dirty until invalidateAll
     * in the constructor replaces it with 8.
     */
    private long mDirtyFlags = -1L;

    static {
        INCLUDED_LAYOUTS = null;
        VIEWS_WITH_IDS = null;
    }

    @Override
    public void setViewModel(FullScreenPhotoViewModel
                                     viewModel) {
        // Registers the model as observable local field 0, so its property changes reach
        // onFieldChange.
        this.updateRegistration(0, viewModel);
        // The model is set before the dirty bit, so the scheduled pass reads the new model.
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 1 makes every model-derived value be recomputed on the next pass.
            this.mDirtyFlags |= 1L;
        }

        // Notifies observers of this binding object, separately from refreshing its views.
        this.notifyPropertyChanged(BR.viewModel);
        // Schedules the pass rather than running it, so the views update on the next rebind and
        // not inside this call.
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId != BR.viewModel) {
            return false;
        }
        setViewModel((FullScreenPhotoViewModel) variable);
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Take and clear the flags under the lock, so changes that arrive during this pass set
        // fresh bits for another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        FullScreenPhotoViewModel model = this.viewModel;
        Bitmap photo = null;
        // Declared with 0, which is View.VISIBLE, because the outer else never assigns it and
        // Java's definite assignment needs a value here.
        int progressVisibility = 0;
        int makeMainVisibility;
        int controlsVisibility;
        // Each mask joins the bits a view depends on with bit 8, so a full invalidation refreshes
        // everything: 9 for the two visibility flags, 0xb for the photo, 0xd for the loading
        // state.
        if ((dirtyFlags & 0xfL) != 0L) {
            // Example: flags 4 from a loading change hit 0xf and 0xd but not 9 or 0xb, so only the
            // progress bar is touched.
            if ((dirtyFlags & 9L) != 0L) {
                boolean isMainPhoto;
                boolean controlsVisible;
                if (model != null) {
                    isMainPhoto = model.isMainPhoto();
                    controlsVisible = model.isOwnPhoto();
                } else {
                    // With no model the action button stays visible, while the controls and the
                    // progress bar are gone.
                    isMainPhoto = false;
                    controlsVisible = false;
                }

                if ((dirtyFlags & 9L) != 0L) {
                    dirtyFlags |= isMainPhoto ? 128L : 64L;
                }

                if ((dirtyFlags & 9L) != 0L) {
                    dirtyFlags |= controlsVisible ? 32L : 16L;
                }

                // A photo that is already main hides the make-main button, so only other photos
                // offer that action.
                makeMainVisibility = isMainPhoto ? View.GONE : View.VISIBLE;
                controlsVisibility = controlsVisible ? View.VISIBLE : View.GONE;
            } else {
                // Placeholders; these values are only applied under mask 9, which this branch
                // excludes.
                makeMainVisibility = 0;
                controlsVisibility = 0;
            }

            // Example: flags 2 from a photo change hit 0xb but neither 9 nor 0xd, so only the
            // image view is reset.
            if ((dirtyFlags & 0xbL) != 0L && model != null) {
                // photo stays null when there is no model.
                photo = model.getBitmap();
            }

            if ((dirtyFlags & 0xdL) != 0L) {
                boolean loading;
                if (model != null) {
                    loading = model.isLoading();
                } else {
                    loading = false;
                }

                if ((dirtyFlags & 0xdL) != 0L) {
                    dirtyFlags |= loading ? 512L : 256L;
                }

                // Only the GONE case is assigned; while the model is loading, progressVisibility
                // keeps the VISIBLE it was declared with.
                if (!loading) {
                    progressVisibility = View.GONE;
                }
            }
        } else {
            // No bit in 0xf means every setter below is skipped, so these values are never
            // applied.
            makeMainVisibility = 0;
            controlsVisibility = 0;
        }

        // The listeners are fixed per instance, so they are attached only on full invalidation and
        // never on model changes.
        if ((dirtyFlags & 8L) != 0L) {
            // Each listener looks up the model at click time, so one attachment serves every later
            // model.
            this.deleteButton.setOnClickListener(this.deleteClickListener);
            this.makeMainButton.setOnClickListener(this.makeMainClickListener);
        }

        if ((dirtyFlags & 0xbL) != 0L) {
            // This also runs on a model replacement, so a newly bound model's bitmap, or null
            // without a model, replaces the old image.
            ViewBindings.setSubsamplingBitmap(this.photoView, photo);
        }

        if ((dirtyFlags & 9L) != 0L) {
            this.controlsLayout.setVisibility(controlsVisibility);
            this.makeMainButton.setVisibility(makeMainVisibility);
        }

        if ((dirtyFlags & 0xdL) != 0L) {
            this.progressBar.setVisibility(progressVisibility);
        }

    }

    /**
     * Reports true whenever any dirty bit is waiting, which includes the state right after
     * construction.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }

            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment rather than OR: bit 8 alone is enough because every mask in
            // executeBindings includes it.
            this.mDirtyFlags = 8L;
        }

        super.requestRebind();
    }


    public FullscreenPhotoBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 6 is the number of mapped views; each view's array index follows its tag.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, INCLUDED_LAYOUTS, VIEWS_WITH_IDS));
    }

    /**
     * The base class holds the views at indexes 4, 1 and 2 as deleteButton, photoView and
     * progressBar; the frame, the controls and the make-main button stay in this class.
     */
    private FullscreenPhotoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (Button) bindings[4], (SubsamplingScaleImageView) bindings[1], (ProgressBar) bindings[2]);
        this.deleteButton.setTag(null);
        this.photoView.setTag(null);
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.controlsLayout = (RelativeLayout) bindings[3];
        this.controlsLayout.setTag(null);
        this.makeMainButton = (Button) bindings[5];
        this.makeMainButton.setTag(null);
        this.progressBar.setTag(null);
        // Ties this binding to its root view so the binding can later be retrieved from that view.
        setRootTag(root);
        // Ids 1 and 2 route clicks back to handleClick.
        this.deleteClickListener = new ClickListenerAdapter(this, 1);
        this.makeMainClickListener = new ClickListenerAdapter(this, 2);
        // Makes the first executeBindings attach the listeners and apply the initial model state.
        this.invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the view model, is observed.
        if (localFieldId != 0) {
            return false;
        }

        // The cast holds because setViewModel registers only a FullScreenPhotoViewModel at slot 0.
        return this.onChangeViewModel((FullScreenPhotoViewModel) object, fieldId);
    }

    private boolean onChangeViewModel(FullScreenPhotoViewModel viewModel, int fieldId) {
        boolean result = false;
        // Field ids map to dirty bits: 0 -> 1, 2 -> 2, 14 -> 4. Any other id returns false and is
        // ignored.
        if (fieldId == 0) {
            synchronized (this) {
                // The int literal 1 widens to long, so this sets the same bit 1 as the 1L used in
                // setViewModel.
                this.mDirtyFlags |= 1;
            }
            result = true;
        } else if (fieldId == 2) {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
            }
            result = true;
        } else if (fieldId == 14) {
            synchronized (this) {
                this.mDirtyFlags |= 4L;
            }


            result = true;
        }

        // A false result leaves the flags alone and triggers no rebind, so unrelated model
        // properties cost nothing.
        return result;
    }

    /**
     * Id 1 comes from the delete button and id 2 from the make-main button, both fixed in the
     * constructor.
     */
    @Override
    public final void handleClick(int sourceId, View v) {
        boolean hasModel = false;
        FullScreenPhotoViewModel model;

        // The model is read at click time; a click with no model bound does nothing.
        switch(sourceId) {
            case 1:
                model = this.viewModel;
                if (model != null) {
                    hasModel = true;
                }

                if (hasModel) {
                    model.onDeleteClicked();
                }
                break;
            case 2:
                model = this.viewModel;
                if (model != null) {
                    hasModel = true;
                }

                if (hasModel) {
                    model.onMakeMainClicked();
                }
                break;
            default:
                break;
        }

    }
}
