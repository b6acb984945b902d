/*
 * Renders one found-request event from an EventViewModel. executeBindings turns the model's
 * booleans into VISIBLE or GONE for the action row, the info block and the chat icon, formats four
 * action labels with the user name, and passes the main photo to the thumbnail. setViewModel and
 * onFieldChange only set dirty bits and request a rebind, and the next pass takes and clears those
 * bits under the object's lock before touching any view. Clicks go through ClickListenerAdapter
 * instances that call handleClick with a fixed id, which picks the model action to run. The map
 * view is exposed through the base class and is not bound here.
 */
package app.ui.binding;

import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.gms.maps.MapView;
import com.renvodor.BR;
import com.renvodor.R;

import app.media.ViewBindings;
import app.ui.generated.callback.ClickListenerAdapter;
import com.renvodor.userEvents.viewModels.EventViewModel;

/**
 * Binds an EventViewModel to the details screen. Texts, visibilities and the thumbnail come from
 * the model, and seven clickable views forward to model actions.
 */
public class FoundRequestDetailsBindingImpl extends FoundRequestDetailsBinding implements ClickListenerAdapter.ClickCallback {
    /**
     * Null because this layout pulls in no included binding layouts.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDED_LAYOUTS;
    private static final SparseIntArray VIEWS_WITH_IDS;
    private final ScrollView scrollRoot;
    private final RelativeLayout headerLayout;
    private final LinearLayout infoLayout;
    private final TextView infoView;
    private final TextView closeView;
    private final TextView statusView;
    private final LinearLayout actionsLayout;

    private final TextView confirmFoundView;
    private final TextView askToComeView;
    private final TextView cannotSeeView;
    private final TextView notInterestedView;
    /**
     * Each listener is built once in the constructor around a fixed click id and lives as long as
     * the binding.
     */
    private final View.OnClickListener cannotSeeListener;
    private final View.OnClickListener startChatListener;
    private final View.OnClickListener notInterestedListener;
    private final View.OnClickListener askToComeListener;
    private final View.OnClickListener confirmFoundListener;


    private final View.OnClickListener viewProfileListener;


    private final View.OnClickListener closeScreenListener;

    /**
     * Dirty bits: 1 = view model replaced or its field 0 changed, 2 = field 10 (thumbnail), 4 =
     * full invalidation (listeners). Bits 8 to 256 only record which way a boolean went and are
     * never read. -1 marks everything dirty until the constructor's invalidateAll sets 4.
     */
    private long mDirtyFlags = -1L;

    static {
        INCLUDED_LAYOUTS = null;
        // The map view has no binding expression, so it is located by its id and placed at index
        // 13 of the mapped array.
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.googleMapView, 13);
    }

    /**
     * Replacing the model moves the slot-0 registration from the old model to the new one, so only
     * the current model's changes reach this binding.
     */
    public void setViewModel(EventViewModel
                                         viewModel) {
        // Registers the model as observable local field 0, so its property changes reach
        // onFieldChange.
        this.updateRegistration(0, viewModel);
        // The model is stored before the dirty bit is set, so the pass that requestRebind
        // schedules reads the new model.
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 1 lies in masks 5 and 7, so the next pass recomputes every text and visibility
            // as well as the thumbnail.
            this.mDirtyFlags |= 1L;
        }

        // Tells observers of this binding object that its viewModel property changed; this is
        // separate from the view refresh below.
        this.notifyPropertyChanged(BR.viewModel);
        // Schedules executeBindings instead of running it now, so several setter calls in a row
        // collapse into one pass.
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Other variable ids return false to signal they were not consumed; a viewModel of the
        // wrong type throws ClassCastException at the cast.
        if (variableId != BR.viewModel) {
            return false;
        }
        setViewModel((EventViewModel) variable);
        return true;
    }

    /**
     * Runs when a scheduled rebind fires or pending bindings are executed. It reads the flags once
     * and applies only the view groups whose mask they hit.
     */
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Swapping the flags under the lock means any bit set while this pass runs survives
            // for the following pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        // The model is read once into a local, so every value in this pass comes from the same
        // model even if setViewModel runs meanwhile.
        EventViewModel model = this.viewModel;
        String infoText = null;
        // These two are initialised here because the outer else assigns neither of them and the
        // inner else never assigns infoVisibility; without this, Java's definite assignment would
        // reject the code.
        int infoVisibility = 0;
        String confirmFoundText;
        int actionsVisibility;
        int chatIconVisibility;
        Bitmap thumbnailBitmap;
        String askToComeText;
        String notInterestedText;
        String cannotSeeText;
        String statusText;
        String formatArgument;
        // Mask 5 (bits 1 and 4) drives all texts and visibilities. Mask 7 adds bit 2 for the
        // thumbnail, so a thumbnail-only change skips the text setters.
        if ((dirtyFlags & 7L) != 0L) {
            // Example: flags 3 (new model plus thumbnail) hit mask 5, so the texts and the photo
            // are both refreshed, while flags 2 alone fail this test.
            if ((dirtyFlags & 5L) != 0L) {
                boolean actionsShown;
                boolean infoShown;
                boolean chatIconShown;
                if (model != null) {
                    confirmFoundText = model.getFoundMeText();
                    actionsShown = model.getAwaitingResponse();
                    infoShown = model.getResponseAllowed();
                    askToComeText = model.getCanSeeComeToMeText();
                    notInterestedText = model.getNotInterestedText();
                    cannotSeeText = model.getCannotSeeText();
                    infoText = model.getDetailText();
                    chatIconShown = model.getConfirmed();
                    statusText = model.getStatusText();
                    formatArgument = model.getUserName();
                } else {
                    // With no model all texts become null and the actions, info and chat icon
                    // are gone.
                    confirmFoundText = null;
                    askToComeText = null;
                    notInterestedText = null;
                    cannotSeeText = null;
                    infoText = null;
                    statusText = null;
                    formatArgument = null;
                    actionsShown = false;
                    infoShown = false;
                    chatIconShown = false;
                }

                if ((dirtyFlags & 5L) != 0L) {
                    dirtyFlags |= actionsShown ? 64L : 32L;
                }

                if ((dirtyFlags & 5L) != 0L) {
                    dirtyFlags |= infoShown ? 256L : 128L;
                }

                if ((dirtyFlags & 5L) != 0L) {
                    dirtyFlags |= chatIconShown ? 16L : 8L;
                }

                // Example: getAwaitingResponse true gives actionsShown true and VISIBLE; false
                // gives GONE, which also frees the row's space in the layout.
                actionsVisibility = actionsShown ? View.VISIBLE : View.GONE;
                infoVisibility = infoShown ? View.VISIBLE : View.GONE;
                chatIconVisibility = chatIconShown ? View.VISIBLE : View.GONE;
            } else {
                // Placeholders; these values are only applied under mask 5, which this branch
                // excludes.
                confirmFoundText = null;
                askToComeText = null;
                notInterestedText = null;
                cannotSeeText = null;
                infoText = null;
                statusText = null;
                formatArgument = null;
                chatIconVisibility = 0;
                actionsVisibility = 0;
            }

            // Read on any change under mask 7, including a model-only change; null when there is
            // no model.
            thumbnailBitmap = model != null ? model.getMainPhoto() : null;
        } else {
            // No bit in mask 7 means every setter below is skipped, so these values are never
            // applied.
            statusText = null;
            askToComeText = null;
            cannotSeeText = null;
            confirmFoundText = null;
            formatArgument = null;
            notInterestedText = null;
            thumbnailBitmap = null;
            chatIconVisibility = 0;
            actionsVisibility = 0;
        }

        // The listeners never change per instance, so they are set only on full invalidation.
        if ((dirtyFlags & 4L) != 0L) {
            // Attaching once is enough because each listener reads the current model only when
            // clicked.
            this.chatIcon.setOnClickListener(this.startChatListener);
            this.headerLayout.setOnClickListener(this.viewProfileListener);
            this.closeView.setOnClickListener(this.closeScreenListener);
            this.confirmFoundView.setOnClickListener(this.confirmFoundListener);
            this.askToComeView.setOnClickListener(this.askToComeListener);
            this.cannotSeeView.setOnClickListener(this.cannotSeeListener);
            this.notInterestedView.setOnClickListener(this.notInterestedListener);
        }

        // A replaced model or a field-0 change rewrites every text and visibility here, even those
        // whose values did not change.
        if ((5L & dirtyFlags) != 0L) {
            this.chatIcon.setVisibility(chatIconVisibility);
            this.infoLayout.setVisibility(infoVisibility);
            // TextViewBindingAdapter.setText leaves the view alone when the new text equals the
            // current one, so unchanged strings are not set again.
            TextViewBindingAdapter.setText(this.infoView, infoText);
            TextViewBindingAdapter.setText(this.statusView, statusText);
            this.actionsLayout.setVisibility(actionsVisibility);
            // All four action labels share one format argument.
            ViewBindings.setFormattedText(this.confirmFoundView, confirmFoundText, formatArgument);
            ViewBindings.setFormattedText(this.askToComeView, askToComeText, formatArgument);
            ViewBindings.setFormattedText(this.cannotSeeView, cannotSeeText, formatArgument);
            ViewBindings.setFormattedText(this.notInterestedView, notInterestedText, formatArgument);
        }

        if ((dirtyFlags & 7L) != 0L) {
            ViewBindings.setBitmap(this.thumbnail, thumbnailBitmap);
        }

    }

    /**
     * Returns true from construction, because invalidateAll set bit 4, and after any setter or
     * field change until the next pass takes the flags.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }

            return false;
        }
    }

    /**
     * Assignment with bit 4 alone is enough because masks 5 and 7 both include it.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4L;
        }

        super.requestRebind();
    }

    public FoundRequestDetailsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 14 slots: 0 to 12 are tagged views, and 13 is the map view found by id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, INCLUDED_LAYOUTS, VIEWS_WITH_IDS));
    }

    private FoundRequestDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base class receives the chat icon, the map view and the thumbnail. The map view
        // is found by id, so its tag is left as it is.
        super(bindingComponent, root, 1, (ImageView) bindings[4], (MapView) bindings[13], (ImageView) bindings[2]);
        // mapBindings found these views by their binding tags. Each tag is cleared once its view
        // is held in a field, so later tag reads do not see the binding markers.
        this.chatIcon.setTag(null);
        this.thumbnail.setTag(null);
        this.scrollRoot = (ScrollView) bindings[0];
        this.scrollRoot.setTag(null);
        this.headerLayout = (RelativeLayout) bindings[1];
        this.headerLayout.setTag(null);
        this.infoLayout = (LinearLayout) bindings[10];
        this.infoLayout.setTag(null);
        this.infoView = (TextView) bindings[11];
        this.infoView.setTag(null);
        this.closeView = (TextView) bindings[12];
        this.closeView.setTag(null);
        this.statusView = (TextView) bindings[3];
        this.statusView.setTag(null);
        this.actionsLayout = (LinearLayout) bindings[5];
        this.actionsLayout.setTag(null);
        this.confirmFoundView = (TextView) bindings[6];
        this.confirmFoundView.setTag(null);
        this.askToComeView = (TextView) bindings[7];
        this.askToComeView.setTag(null);
        this.cannotSeeView = (TextView) bindings[8];
        this.cannotSeeView.setTag(null);
        this.notInterestedView = (TextView) bindings[9];
        this.notInterestedView.setTag(null);
        // Attaches this binding to the root view, which is how a binding is later looked up from
        // its root.
        setRootTag(root);
        // Click ids: 1 header -> view profile, 2 chat icon -> start chat, 3 confirm found, 4
        // ask to come, 5 cannot see, 6 not interested, 7 close.
        this.closeScreenListener = new ClickListenerAdapter(this, 7);
        this.cannotSeeListener = new ClickListenerAdapter(this, 5);
        this.startChatListener = new ClickListenerAdapter(this, 2);
        this.notInterestedListener = new ClickListenerAdapter(this, 6);
        this.askToComeListener = new ClickListenerAdapter(this, 4);
        this.confirmFoundListener = new ClickListenerAdapter(this, 3);
        this.viewProfileListener = new ClickListenerAdapter(this, 1);
        // Makes the first executeBindings attach the listeners and apply the initial model state.
        this.invalidateAll();
    }

    /**
     * Called by the base class when a registered observable reports a change; a true result makes
     * the base class schedule a rebind.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the view model, is observed.
        if (localFieldId != 0) {
            return false;
        }

        // The cast holds because setViewModel registers only an EventViewModel at slot 0.
        return this.onChangeViewModel((EventViewModel) object, fieldId);
    }

    private boolean onChangeViewModel(EventViewModel viewModel, int fieldId) {
        boolean changed = false;
        // Field 0 -> bit 1 (all texts and visibilities), field 10 -> bit 2 (thumbnail only). Other
        // ids return false and are ignored.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }
            changed = true;
        } else if (fieldId == 10) {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
            }


            changed = true;
        }

        // A false result leaves the flags untouched, so the base class schedules no rebind.
        return changed;
    }

    /**
     * ClickListenerAdapter calls this with the id it received in the constructor; ids outside 1 to
     * 7 fall to the default branch and do nothing.
     */
    public final void handleClick(int sourceId, View v) {
        boolean hasModel;
        hasModel = false;
        EventViewModel model;
        // Each case reads the model at click time; with none bound the click does nothing.
        switch (sourceId) {
            // Example: a tap on the header arrives as id 1 and calls viewUserProfile on whichever
            // model is bound at that moment.
            case 1:
                model = this.viewModel;
                if (model != null) {
                    hasModel = true;
                }

                if (hasModel) {
                    model.viewUserProfile();
                }
                break;
            case 2:
                model = this.viewModel;
                if (model != null) {
                    hasModel = true;
                }

                if (hasModel) {
                    model.startChat();
                }
                break;
            case 3:
                model = this.viewModel;
                if (model != null) {
                    hasModel = true;
                }

                if (hasModel) {
                    model.confirmFound();
                }
                break;
            case 4:
                model = this.viewModel;
                if (model != null) {
                    hasModel = true;
                }

                if (hasModel) {
                    model.askUserToCome();
                }
                break;
            case 5:
                model = this.viewModel;
                if (model != null) {
                    hasModel = true;
                }

                if (hasModel) {
                    model.markCannotSee();
                }
                break;
            case 6:
                model = this.viewModel;
                if (model != null) {
                    hasModel = true;
                }

                if (hasModel) {
                    model.markNotInterested();
                }
                break;
            case 7:
                model = this.viewModel;
                if (model != null) {
                    hasModel = true;
                }
                if (hasModel) {
                    model.closeScreen();
                }

                break;
            default:
                break;
        }

    }
}
