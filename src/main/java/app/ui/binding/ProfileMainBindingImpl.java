/*
 * Keeps the profile screen's views in step with a UserProfileMainViewModel. setViewModel and
 * property-change callbacks only OR bits into dirtyFlags and request a rebind. executeBindings
 * later swaps the flags out under the lock, reads from the model only the values whose bits are
 * set, and writes them to their views under the same masks. Each data mask is 0x400 (full
 * invalidate) plus 0x1 (model replaced) plus one property bit, so a single property change touches
 * one group of views. Eight ClickListenerAdapter instances carry fixed source ids back into
 * handleClick, which forwards each click to the current model.
 */
package app.ui.binding;

import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.media.ViewBindings;
import app.ui.generated.callback.ClickListenerAdapter;
import com.google.android.gms.ads.AdView;
import com.renvodor.BR;
import com.renvodor.R;
import com.renvodor.base.user.UserTypes;
import com.renvodor.userProfile.viewModels.UserProfileMainViewModel;

/**
 * Binds the profile layout to a UserProfileMainViewModel. Each bit of dirtyFlags marks one input
 * as stale, and executeBindings only touches the views whose mask shares a set bit. Clicks come
 * back through handleClick with ids 1 to 8.
 */
public class ProfileMainBindingImpl extends ProfileMainBinding implements ClickListenerAdapter.ClickCallback {

	/**
	 * There are no included layouts, so mapBindings receives null for them.
	 */
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;

	/**
	 * These views have an id but no binding expression. mapBindings places them at slots 18 and
	 * 19, which the constructor casts to the RelativeLayout holder and the AdView.
	 */
	private static final SparseIntArray sViewsWithIds;

	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put (R.id.layoutMainPhotoHolder, 18);
		sViewsWithIds.put (R.id.adView, 19);
	}

	/**
	 * These bound views stay private. Each is cast from its slot in the private constructor and
	 * has its tag cleared there.
	 */
	private final ScrollView scrollView;
	private final TextView typeText;
	private final ImageButton editButton;
	private final ProgressBar loadingProgress;
	private final LinearLayout loadingContainer;
	private final TextView statusText;

	private final TextView detailText;
	private final TextView changeTypeText;
	private final TextView infoText;
	private final TextView explanationText;
	private final ProgressBar refreshProgress;
	private final ImageButton actionButton;
	/**
	 * Each adapter carries the source id that handleClick switches on. All eight are built in the
	 * constructor and attached only when bit 0x400 is set.
	 */
	private final View.OnClickListener changeTypeListener;

	private final View.OnClickListener chatListener;
	private final View.OnClickListener addPhotoListener;
	private final View.OnClickListener mainPhotoListener;
	private final View.OnClickListener infoListener;
	private final View.OnClickListener editListener;
	private final View.OnClickListener signOutListener;
	private final View.OnClickListener settingsListener;

	/**
	 * Starts with every bit set, so hasPendingBindings reports true even before the constructor
	 * calls invalidateAll.
	 */
	private long dirtyFlags = -1;

	@Override
	public void setViewModel (UserProfileMainViewModel viewModel) {
		// Registers the model as local field 0, so its later property changes reach onFieldChange
		// with localFieldId 0.
		updateRegistration (0, viewModel);
		// The field is assigned before the dirty bit is set and before requestRebind, so the
		// scheduled pass reads the new model.
		this.viewModel = viewModel;
		synchronized (this) {
			// Bit 0x1 is part of every mask in executeBindings, so a new model refreshes every
			// bound value.
			dirtyFlags |= 0x1L;
		}
		notifyPropertyChanged (BR.viewModel);
		super.requestRebind ();
	}

	@Override
	public boolean setVariable (int variableId, Object variable) {
		if (variableId != BR.viewModel) {
			return false;
		}
		// The cast throws ClassCastException if a caller passes another type under BR.viewModel.
		setViewModel ((UserProfileMainViewModel) variable);
		return true;
	}

	public ProfileMainBindingImpl (DataBindingComponent bindingComponent, View root) {
		// The layout has 20 slots, indexes 0 to 19. Each cast in the private constructor must
		// match the view type at its index.
		this (bindingComponent, root, mapBindings (bindingComponent, root, 20, sIncludes, sViewsWithIds));
	}

	private ProfileMainBindingImpl (DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Local field count 1 matches the single registration slot 0 that setViewModel uses. The
		// eight views passed up are the ones the base class holds as fields.
		super (bindingComponent, root, 1
			, (AdView) bindings [19]
			, (ImageButton) bindings [9]
			, (ImageButton) bindings [10]
			, (ImageButton) bindings [7]
			, (ImageView) bindings [5]
			, (RelativeLayout) bindings [18]
			, (TextView) bindings [4]
			, (TextView) bindings [3]
		);
		// Clears the tags that mapBindings used to locate each bound view. The root keeps its tag
		// through setRootTag.
		this.signOutButton.setTag (null);
		this.chatButton.setTag (null);
		this.settingsButton.setTag (null);
		this.avatar.setTag (null);
		this.scrollView = (ScrollView) bindings [0];
		this.scrollView.setTag (null);
		this.typeText = (TextView) bindings [1];
		this.typeText.setTag (null);
		this.editButton = (ImageButton) bindings [11];
		this.editButton.setTag (null);
		this.loadingProgress = (ProgressBar) bindings [12];
		this.loadingProgress.setTag (null);
		this.loadingContainer = (LinearLayout) bindings [13];
		this.loadingContainer.setTag (null);
		this.statusText = (TextView) bindings [14];
		this.statusText.setTag (null);
		this.detailText = (TextView) bindings [15];
		this.detailText.setTag (null);
		this.changeTypeText = (TextView) bindings [16];
		this.changeTypeText.setTag (null);
		this.infoText = (TextView) bindings [17];
		this.infoText.setTag (null);
		this.explanationText = (TextView) bindings [2];
		this.explanationText.setTag (null);
		this.refreshProgress = (ProgressBar) bindings [6];
		this.refreshProgress.setTag (null);
		this.actionButton = (ImageButton) bindings [8];
		this.actionButton.setTag (null);
		this.ageText.setTag (null);
		this.nameText.setTag (null);
		setRootTag (root);
		// listeners
		changeTypeListener = new ClickListenerAdapter (this, 7);
		chatListener = new ClickListenerAdapter (this, 5);
		addPhotoListener = new ClickListenerAdapter (this, 3);
		mainPhotoListener = new ClickListenerAdapter (this, 1);
		infoListener = new ClickListenerAdapter (this, 8);
		editListener = new ClickListenerAdapter (this, 6);
		signOutListener = new ClickListenerAdapter (this, 4);
		// Ids 1 to 8 are unique per adapter, so one handleClick can tell all clickable views
		// apart.
		settingsListener = new ClickListenerAdapter (this, 2);
		// Leaves only bit 0x400, which every block in executeBindings tests, including the
		// one-time listener wiring.
		invalidateAll ();
	}

	@Override
	public boolean hasPendingBindings () {
		// Reads under the same lock the writers use, so bits set from another thread are seen.
		synchronized (this) {
			if (dirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	public void invalidateAll () {
		synchronized (this) {
			// This replaces the flags instead of adding to them, because 0x400 alone selects every
			// update.
			dirtyFlags = 0x400L;
		}
		requestRebind ();
	}

	@Override
	protected boolean onFieldChange (int localFieldId, Object object, int fieldId) {
		// Only slot 0 is ever registered, so any other local field id means no rebind.
		switch (localFieldId) {
			case 0:
				return onChangeViewModel ((UserProfileMainViewModel) object, fieldId);
		}
		return false;
	}

	// maps a changed view model property id to its dirty flag
	private boolean onChangeViewModel (UserProfileMainViewModel viewModel, int fieldId) {
		// Property id 0 means the whole model changed and sets 0x1. Ids 17, 5, 8, 11, 14, 21, 6, 4
		// and 20 get bits 0x2 through 0x200 in turn. Returning false for any other id means no
		// rebind is requested.
		switch (fieldId) {
			case 0 : {
				synchronized (this) {
					dirtyFlags |= 0x1L;
				}
				return true;
			}
			case 17 : {
				synchronized (this) {
					dirtyFlags |= 0x2L;
				}
				return true;
			}
			case 5 : {
				synchronized (this) {
					dirtyFlags |= 0x4L;
				}
				return true;
			}
			case 8 : {
				synchronized (this) {
					dirtyFlags |= 0x8L;
				}
				return true;
			}
			case 11 : {
				synchronized (this) {
					dirtyFlags |= 0x10L;
				}
				return true;
			}
			case 14 : {
				synchronized (this) {
					dirtyFlags |= 0x20L;
				}
				return true;
			}
			case 21 : {
				synchronized (this) {
					dirtyFlags |= 0x40L;
				}
				return true;
			}
			case 6 : {
				synchronized (this) {
					dirtyFlags |= 0x80L;
				}
				return true;
			}
			case 4 : {
				synchronized (this) {
					dirtyFlags |= 0x100L;
				}
				return true;
			}
			case 20 : {
				synchronized (this) {
					dirtyFlags |= 0x200L;
				}
				return true;
			}
		}
		return false;
	}

	@Override
	protected void executeBindings () {
		long dirtyFlags = 0;
		// Takes and clears the flags under the lock. A change that arrives during this pass sets
		// new bits and schedules another pass instead of being lost.
		synchronized (this) {
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
		// Read once, so every value in this pass comes from the same model even if setViewModel
		// runs meanwhile.
		UserProfileMainViewModel viewModel = this.viewModel;
		// Values left at 0 or null in skipped branches never reach a view, because each view write
		// below is guarded by the same mask as the branch that computed its value.
		int loadingContainerVisibility = 0;
		// Locals are computed in the first half and written to views in the second, so every model
		// getter runs before any view changes.
		Bitmap avatarBitmap;
		String userTypeName;
		String changeTypeLabel;
		int loadingProgressVisibility;
		String ageText;
		String detail;
		String bio;
		int infoVisibility;
		// favoriteVisibility drives chatButton, and editVisibility drives the owner-only controls.
		int favoriteVisibility;
		int editVisibility;
		String status;
		int refreshVisibility;
		String explanation;
		int typeColor;
		// 0x7ff covers all eleven input bits. A pass with none of them set reads nothing from the
		// view model.
		if ((dirtyFlags & 0x7ffL) != 0) {
			// 0x409 means invalidate-all, property 8, or model replaced. An age of 25 gives ",
			// 25". With no model the text is ", 0", never null.
			ageText = (dirtyFlags & 0x409L) != 0 ? ", " + (viewModel != null ? viewModel.getAge () : 0) : null;
			// Property 11 sets 0x10, so a new photo refreshes only the avatar. A null model yields
			// a null bitmap for ViewBindings.setBitmap.
			avatarBitmap = (dirtyFlags & 0x411L) != 0 && viewModel != null ? viewModel.getPhoto () : null;
			// Property 4 sets 0x100, and mask 0x501 feeds detailText.
			detail = (dirtyFlags & 0x501L) != 0 && viewModel != null ? viewModel.getHiddenFromText () : null;
			// Property 20 sets 0x200. For example, a change to 20 gives flags 0x200, which matches
			// 0x601 and no other data mask, so only infoText's visibility is recomputed.
			if ((dirtyFlags & 0x601L) != 0) {
				boolean infoVisible = viewModel != null && viewModel.canSendFoundRequest ();
				dirtyFlags |= infoVisible ? 0x40000L : 0x20000L;
				infoVisibility = infoVisible ? View.VISIBLE : View.GONE;
			} else {
				infoVisibility = 0;
			}
			if ((dirtyFlags & 0x401L) != 0) {
				// Own-profile state has no property bit of its own, so it is read only on model
				// replacement or full invalidation. With no model, editable is false, so the edit
				// controls are GONE and chatButton is VISIBLE.
				boolean editable = viewModel != null && viewModel.getOwnProfile ();
				// Edit controls and the favorite button always take opposite visibilities.
				if (editable) {
					dirtyFlags = dirtyFlags | 0x4000L | 0x400000L;
				} else {
					dirtyFlags = dirtyFlags | 0x2000L | 0x200000L;
				}
				editVisibility = editable ? View.VISIBLE : View.GONE;
				favoriteVisibility = editable ? View.GONE : View.VISIBLE;
			} else {
				favoriteVisibility = 0;
				editVisibility = 0;
			}
			// Property 6 sets 0x80 and refreshes statusText.
			status = (dirtyFlags & 0x481L) != 0 && viewModel != null ? viewModel.getFoundText () : null;
			if ((dirtyFlags & 0x421L) != 0) {
				// Property 14 sets 0x20. A loading change alone gives 0x20, which matches only
				// 0x421, so only refreshProgress is updated.
				boolean refreshing = viewModel != null && viewModel.getLoading ();
				dirtyFlags |= refreshing ? 0x10000L : 0x8000L;
				refreshVisibility = refreshing ? View.VISIBLE : View.GONE;
			} else {
				refreshVisibility = 0;
			}
			if ((dirtyFlags & 0x403L) != 0) {
				// The name, color and explanation come from one UserTypes read, so they always
				// describe the same type. Property 17 sets 0x2 for this block. With no type, color
				// 0 goes to setTextColor.
				UserTypes userType = viewModel != null ? viewModel.getUserType () : null;
				if (userType != null) {
					userTypeName = userType.getType ();
					typeColor = userType.getColor ();
					explanation = userType.getExplanation ();
				} else {
					userTypeName = null;
					explanation = null;
					typeColor = 0;
				}
				// When the model or its user type is null, userTypeName is null and string
				// concatenation ends the label with "(null)".
				changeTypeLabel = this.changeTypeText.getResources ().getString (R.string.change_type) + " (" + userTypeName + ")";
			} else {
				userTypeName = null;
				changeTypeLabel = null;
				explanation = null;
				typeColor = 0;
			}
			if ((dirtyFlags & 0x441L) != 0) {
				// Property 21 sets 0x40, and this one boolean drives both loadingProgress and
				// loadingContainer.
				boolean loading = viewModel != null && viewModel.getHidden ();
				if (loading) {
					dirtyFlags = dirtyFlags | 0x1000L | 0x100000L;
				} else {
					dirtyFlags = dirtyFlags | 0x800L | 0x80000L;
				}
				loadingProgressVisibility = loading ? View.VISIBLE : View.GONE;
				// The loading container is visible exactly when the progress bar is gone.
				loadingContainerVisibility = loading ? View.GONE : View.VISIBLE;
			} else {
				loadingProgressVisibility = 0;
			}
			// Property 5 sets 0x4, and mask 0x405 feeds nameText.
			bio = (dirtyFlags & 0x405L) != 0 && viewModel != null ? viewModel.getName () : null;
		} else {
			// No input bit was set, so the model is not read. These placeholders are never
			// written, because every view write below needs a bit inside 0x7ff.
			avatarBitmap = null;
			userTypeName = null;
			changeTypeLabel = null;
			explanation = null;
			status = null;
			detail = null;
			ageText = null;
			bio = null;
			editVisibility = 0;
			favoriteVisibility = 0;
			typeColor = 0;
			loadingProgressVisibility = 0;
			loadingContainerVisibility = 0;
			infoVisibility = 0;
			refreshVisibility = 0;
		}
		// Listeners are set only on a full invalidation, because the adapters never change after
		// construction.
		if ((dirtyFlags & 0x400L) != 0) {
			// A new model sets only 0x1, so it does not reattach these listeners. The adapters
			// read this.viewModel at click time instead.
			this.signOutButton.setOnClickListener (signOutListener);
			this.chatButton.setOnClickListener (chatListener);
			this.settingsButton.setOnClickListener (settingsListener);
			this.avatar.setOnClickListener (mainPhotoListener);
			this.editButton.setOnClickListener (editListener);
			this.changeTypeText.setOnClickListener (changeTypeListener);
			this.infoText.setOnClickListener (infoListener);
			this.actionButton.setOnClickListener (addPhotoListener);
		}
		// Runs only on model replacement or full invalidation, the same cases in which
		// editVisibility and favoriteVisibility are computed.
		if ((dirtyFlags & 0x401L) != 0) {
			// Sign-out, settings, edit, change-type, explanation and action views all follow
			// editVisibility together.
			this.signOutButton.setVisibility (editVisibility);
			this.chatButton.setVisibility (favoriteVisibility);
			this.settingsButton.setVisibility (editVisibility);
			this.editButton.setVisibility (editVisibility);
			this.changeTypeText.setVisibility (editVisibility);
			this.explanationText.setVisibility (editVisibility);
			this.actionButton.setVisibility (editVisibility);
		}
		// Called even with a null bitmap, so ViewBindings.setBitmap decides how an absent photo
		// looks.
		if ((dirtyFlags & 0x411L) != 0) {
			ViewBindings.setBitmap (this.avatar, avatarBitmap);
		}
		// typeText gets both the type name and its color, so a type change recolors it in the same
		// pass.
		if ((dirtyFlags & 0x403L) != 0) {
			TextViewBindingAdapter.setText (this.typeText, userTypeName);
			this.typeText.setTextColor (typeColor);
			TextViewBindingAdapter.setText (this.changeTypeText, changeTypeLabel);
			TextViewBindingAdapter.setText (this.explanationText, explanation);
		}
		if ((dirtyFlags & 0x441L) != 0) {
			this.loadingProgress.setVisibility (loadingProgressVisibility);
			this.loadingContainer.setVisibility (loadingContainerVisibility);
		}
		// statusText shows getFoundText, or null when there is no model.
		if ((dirtyFlags & 0x481L) != 0) {
			TextViewBindingAdapter.setText (this.statusText, status);
		}
		if ((dirtyFlags & 0x501L) != 0) {
			TextViewBindingAdapter.setText (this.detailText, detail);
		}
		// infoVisibility comes from canSendFoundRequest, so with no model the info text is GONE.
		if ((dirtyFlags & 0x601L) != 0) {
			this.infoText.setVisibility (infoVisibility);
		}
		// refreshProgress is separate from loadingProgress: it follows getLoading, not getHidden.
		if ((dirtyFlags & 0x421L) != 0) {
			this.refreshProgress.setVisibility (refreshVisibility);
		}
		// The field this.ageText is the view. The local ageText is the string computed above.
		if ((dirtyFlags & 0x409L) != 0) {
			TextViewBindingAdapter.setText (this.ageText, ageText);
		}
		if ((dirtyFlags & 0x405L) != 0) {
			TextViewBindingAdapter.setText (this.nameText, bio);
		}
	}

	// callbacks implementations

	@Override
	public final void handleClick (int sourceId, View callbackArg_0) {
		// Source ids map to views as follows: 1 avatar, 2 settingsButton, 3 actionButton, 4
		// signOutButton, 5 chatButton, 6 editButton, 7 changeTypeText, 8 infoText. With no
		// model, every click does nothing.
		switch (sourceId) {
			// Each case copies this.viewModel into a local, so the null check and the call see the
			// same object even if setViewModel runs in between.
			case 4: {
				// localize variables for thread safety
				UserProfileMainViewModel viewModel = this.viewModel;
				boolean viewModelNotNull = viewModel != null;
				if (viewModelNotNull) {
					viewModel.signOut ();
				}
				break;
			}
			case 6: {
				// localize variables for thread safety
				UserProfileMainViewModel viewModel = this.viewModel;
				boolean viewModelNotNull = viewModel != null;
				if (viewModelNotNull) {
					viewModel.openProfileEditor ();
				}
				break;
			}
			case 8: {
				// localize variables for thread safety
				UserProfileMainViewModel viewModel = this.viewModel;
				boolean viewModelNotNull = viewModel != null;
				if (viewModelNotNull) {
					viewModel.onFoundUserYouClicked ();
				}
				break;
			}
			case 3: {
				// localize variables for thread safety
				UserProfileMainViewModel viewModel = this.viewModel;
				boolean viewModelNotNull = viewModel != null;
				if (viewModelNotNull) {
					viewModel.choosePhoto ();
				}
				break;
			}
			case 5: {
				// localize variables for thread safety
				UserProfileMainViewModel viewModel = this.viewModel;
				boolean viewModelNotNull = viewModel != null;
				if (viewModelNotNull) {
					viewModel.openUserDialog ();
				}
				break;
			}
			case 2: {
				// localize variables for thread safety
				UserProfileMainViewModel viewModel = this.viewModel;
				boolean viewModelNotNull = viewModel != null;
				if (viewModelNotNull) {
					viewModel.openSettings ();
				}
				break;
			}
			case 1: {
				// localize variables for thread safety
				UserProfileMainViewModel viewModel = this.viewModel;
				boolean viewModelNotNull = viewModel != null;
				if (viewModelNotNull) {
					viewModel.onMainPhotoClicked ();
				}
				break;
			}
			case 7: {
				// localize variables for thread safety
				UserProfileMainViewModel viewModel = this.viewModel;
				boolean viewModelNotNull = viewModel != null;
				if (viewModelNotNull) {
					viewModel.onChangeTypeClicked ();
				}
				break;
			}
			// Ids outside 1 to 8 are ignored, and the constructor never creates one.
			default:
				break;
		}
	}

}
