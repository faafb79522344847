// Stand-in for the Google Mobile Ads SDK: the banner view. Plain: an empty view that never loads
// an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads nothing: the view stays empty.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }

}
