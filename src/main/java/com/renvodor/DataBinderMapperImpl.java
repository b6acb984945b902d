/*
 * Lets the data binding library turn an inflated layout into its binding object. The library
 * passes a root view's tag to getLayoutId to find the layout id, then calls getDataBinder to build
 * the matching binding class. Each binding maps the view tree itself in its constructor.
 * convertBrIdToString turns a property id back into its name.
 */
package com.renvodor;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.HashMap;

import app.ui.binding.ChatDialogBindingImpl;
import app.ui.binding.DialogPreviewBindingImpl;
import app.ui.binding.FoundRequestBindingImpl;
import app.ui.binding.FoundRequestDetailsBindingImpl;
import app.ui.binding.FoundRequestsBindingImpl;
import app.ui.binding.FragmentDialoguesBindingImpl;
import app.ui.binding.FullscreenPhotoBindingImpl;
import app.ui.binding.MessageItemBindingImpl;
import app.ui.binding.PreviewPhotoBindingImpl;
import app.ui.binding.ProfileMainBindingImpl;
import app.ui.binding.SettingsBindingImpl;
import app.ui.binding.UserProfileBindingImpl;

/**
 * Maps each data-bound layout to its binding class. A bound layout's root carries the tag
 * "layout/<layout name>_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keyed by root tag string, with R.layout ids as values. Every layout in this map also has a
     * case in getDataBinder.
     */
    private static final HashMap<String, Integer> LAYOUT_IDS = new HashMap<>();

    /**
     * Each index equals a BR id, so convertBrIdToString is a direct array read. For example, id 13
     * gives viewModel and id 16 gives vm.
     */
    private static final String[] BR_NAMES = {"_all", "userName", "bitmap", "showStatus",
            "hiddenFromText", "name", "foundText", "empty", "age", "displayText", "mainPhoto", "photo",
            "fromCurrentUser", "viewModel", "loading", "dateOfBirthText", "vm", "userType", "draft",
            "messageBody", null, "hidden", "status"};

    static {
        LAYOUT_IDS.put("layout/activity_settings_0", R.layout.activity_settings);
        LAYOUT_IDS.put("layout/fragment_dialogues_main_0", R.layout.fragment_dialogues_main);
        LAYOUT_IDS.put("layout/item_dialog_preview_0", R.layout.item_dialog_preview);
        LAYOUT_IDS.put("layout/activity_dialog_0", R.layout.activity_dialog);
        LAYOUT_IDS.put("layout/item_message_0", R.layout.item_message);
        LAYOUT_IDS.put("layout/fragment_found_requests_0", R.layout.fragment_found_requests);
        LAYOUT_IDS.put("layout/item_found_request_0", R.layout.item_found_request);
        LAYOUT_IDS.put("layout/fragment_user_found_request_details_0", R.layout.fragment_user_found_request_details);
        LAYOUT_IDS.put("layout/fragment_user_profile_main_0", R.layout.fragment_user_profile_main);
        LAYOUT_IDS.put("layout/activity_user_profile_editor_0", R.layout.activity_user_profile_editor);
        LAYOUT_IDS.put("layout/fragment_fullscreen_photo_0", R.layout.fragment_fullscreen_photo);
        LAYOUT_IDS.put("layout/item_photo_preview_0", R.layout.item_photo_preview);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Compares the id against each known layout in turn. A layout id with no case falls
        // through to null.
        if (layoutId == R.layout.activity_settings) {
            // Each binding is built fresh for the given view, and nothing is cached here.
            return new SettingsBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_dialogues_main) {
            return new FragmentDialoguesBindingImpl(component, view);
        } else if (layoutId == R.layout.item_dialog_preview) {
            return new DialogPreviewBindingImpl(component, view);
        } else if (layoutId == R.layout.activity_dialog) {
            return new ChatDialogBindingImpl(component, view);
        } else if (layoutId == R.layout.item_message) {
            return new MessageItemBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_found_requests) {
            return new FoundRequestsBindingImpl(component, view);
        } else if (layoutId == R.layout.item_found_request) {
            return new FoundRequestBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_user_found_request_details) {
            return new FoundRequestDetailsBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_user_profile_main) {
            return new ProfileMainBindingImpl(component, view);
        } else if (layoutId == R.layout.activity_user_profile_editor) {
            return new UserProfileBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_fullscreen_photo) {
            return new FullscreenPhotoBindingImpl(component, view);
        } else if (layoutId == R.layout.item_photo_preview) {
            return new PreviewPhotoBindingImpl(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No bound layout has a <merge> root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag and an unknown tag both give 0, which no R.layout id takes.
        Integer layoutId = tag == null ? null : LAYOUT_IDS.get(tag);
        return layoutId == null ? 0 : layoutId;
    }

    @Override
    public String convertBrIdToString(int id) {
        // The bounds check keeps out-of-range ids from throwing. For example, -1 or 23 return
        // null, and id 20 returns the null stored there.
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
