// Stand-in for Google Mobile Ads' AdView: the banner's place in the layout. There is no ad
// network here, so a load brings nothing to show and the view stays empty. It reads no layout
// attributes of its own.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View here, unlike the SDK's AdView, which is a ViewGroup.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad network to ask: nothing is shown. */
    public void loadAd(AdRequest adRequest) {
    }
}
