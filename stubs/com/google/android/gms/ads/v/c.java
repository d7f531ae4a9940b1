// Stand-in for the Google Mobile Ads initialisation listener: an ad service is not rebuilt here.
package com.google.android.gms.ads.v;

public interface c {
    void a(b_2 initializationStatus);
}
