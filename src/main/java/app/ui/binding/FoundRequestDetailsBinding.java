/*
 * Holds typed references to a chat icon, a map view and a thumbnail inside the found-request
 * details fragment layout, and provides helpers that inflate that layout. The three-argument
 * inflate forwards to the four-argument one with DataBindingUtil's default binding component, and
 * that overload inflates fragment_user_found_request_details and casts the result. The view model
 * is supplied through the abstract setter and read back through the getter.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.maps.MapView;
import com.renvodor.R;
import com.renvodor.userEvents.viewModels.EventViewModel;

/**
 * FoundRequestDetailsBinding is a ViewDataBinding class representing a binding of the UI view
 */
public abstract class FoundRequestDetailsBinding extends ViewDataBinding {

    /**
     * Nothing in this class assigns this field, so getViewModel returns null unless a subclass
     * stores a value here.
     */
    protected EventViewModel viewModel;
    public final ImageView chatIcon;
    public final MapView mapView;
    public final ImageView thumbnail;

    protected FoundRequestDetailsBinding(Object bindingComponent, View root, int localFieldCount, ImageView chatIcon, MapView mapView, ImageView thumbnail) {
        super(bindingComponent, root, localFieldCount);
        this.chatIcon = chatIcon;
        this.mapView = mapView;
        this.thumbnail = thumbnail;
    }

    /**
     * attachToParent is passed through unchanged, and with true the inflated root is added to
     * parent.
     */
    public static FoundRequestDetailsBinding inflate(LayoutInflater inflator, ViewGroup parent, boolean attachToParent) {
        return inflate(inflator, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method is a deprecated method of FoundRequestDetailsBinding Class
     */
    @Deprecated
    public static FoundRequestDetailsBinding inflate(LayoutInflater inflator, ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return (FoundRequestDetailsBinding) ViewDataBinding.inflateInternal(inflator, R.layout.fragment_user_found_request_details, parent, attachToParent, bindingComponent);
    }

    /**
     * This method sets a EventViewModel object
     */
    public abstract void setViewModel(EventViewModel
                                              viewModel);

    public EventViewModel getViewModel() {
        return viewModel;
    }
}
