// Stand-in for the Google Mobile Ads banner view: an ad service is not rebuilt here. It is a plain,
// empty view that the layout can hold; loading a request shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads an ad for the request: the stand-in has none to show. */
    public void a(d request) {
    }
}
