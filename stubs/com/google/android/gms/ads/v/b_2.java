// Stand-in for the Google Mobile Ads initialisation status: an ad service is not rebuilt here.
package com.google.android.gms.ads.v;

public class b_2 {
}
