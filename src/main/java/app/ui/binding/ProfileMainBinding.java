/*
 * Binds the user profile main fragment layout to typed view references (ad banner, buttons,
 * avatar, header, name and age text) and to a profile view model. Inflation goes through the
 * three-argument inflate, which supplies DataBindingUtil's default component to the four-argument
 * overload. That overload inflates fragment_user_profile_main and casts the returned binding to
 * this type. Subclasses implement setViewModel, and getViewModel only returns the protected field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.AdView;
import com.renvodor.R;
import com.renvodor.userProfile.viewModels.UserProfileMainViewModel;

public abstract class ProfileMainBinding extends ViewDataBinding {

    protected UserProfileMainViewModel viewModel;
    public final AdView adView;
    public final ImageButton chatButton;
    public final ImageButton settingsButton;
    public final ImageView avatar;
    public final RelativeLayout headerLayout;
    public final TextView ageText;
    public final TextView nameText;
    public final ImageButton signOutButton;

    /**
     * Arguments follow this parameter order, not the field declaration order: signOutButton comes
     * second, right after adView, so a caller passing views in field order would store a different
     * button in signOutButton.
     */
    protected ProfileMainBinding(Object bindingComponent, View root, int localFieldCount, AdView adView, ImageButton signOutButton, ImageButton chatButton, ImageButton settingsButton, ImageView avatar, RelativeLayout headerLayout, TextView ageText, TextView nameText) {
        super(bindingComponent, root, localFieldCount);
        this.adView = adView;
        this.signOutButton = signOutButton;
        this.chatButton = chatButton;
        this.settingsButton = settingsButton;
        this.avatar = avatar;
        this.headerLayout = headerLayout;
        this.ageText = ageText;
        this.nameText = nameText;
    }

    public static ProfileMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method is a deprecated method of ProfileMainBinding Class
     */
    @Deprecated
    public static ProfileMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        // The cast holds only when the binding the library creates for this layout is a
        // ProfileMainBinding subclass, otherwise a ClassCastException is thrown here.
        return (ProfileMainBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_user_profile_main, parent, attachToParent, bindingComponent);
    }

    /**
     * This method sets a UserProfileMainViewModel object
     */
    public abstract void setViewModel(UserProfileMainViewModel
                                              viewModel);

    public UserProfileMainViewModel getViewModel() {
        return viewModel;
    }
}
