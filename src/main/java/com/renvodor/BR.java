/*
 * Holds the integer ids that bindings register and compare property changes against. Each id is
 * also the index of its name in DataBinderMapperImpl's BR_NAMES, and _all, 0, stands for a change
 * to every property at once.
 */
package com.renvodor;

/**
 * Data binding property ids. They equal the numbers the bindings switch on and the view models
 * pass to notifyPropertyChanged, where those are written out as numbers.
 */
public class BR {
    public static final int _all = 0;
    public static final int userName = 1;
    public static final int bitmap = 2;
    public static final int showStatus = 3;
    public static final int hiddenFromText = 4;
    public static final int name = 5;
    public static final int foundText = 6;
    public static final int empty = 7;
    public static final int age = 8;
    public static final int displayText = 9;
    public static final int mainPhoto = 10;
    // also DialogViewModel.avatar and DialogPreviewViewModel.preview
    public static final int photo = 11;
    public static final int fromCurrentUser = 12;
    public static final int viewModel = 13;
    public static final int loading = 14;
    public static final int dateOfBirthText = 15;
    public static final int vm = 16;
    public static final int userType = 17;
    public static final int draft = 18;
    public static final int messageBody = 19;
    /**
     * No id 20 is declared here. BR_NAMES keeps null at that index so later names stay aligned.
     */
    public static final int hidden = 21;
    public static final int status = 22;
}
