// Stand-in for the Google Mobile Ads entry point: an ad service is not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.v.b_2;
import com.google.android.gms.ads.v.c;

public class k {

    /** Initialises the ads service; the stand-in has nothing to start and reports at once. */
    public static void a(Context context, c listener) {
        listener.a(new b_2());
    }
}
