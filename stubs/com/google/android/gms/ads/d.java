// Stand-in for the Google Mobile Ads ad request and its builder: an ad service is not rebuilt here.
package com.google.android.gms.ads;

public class d {

    public static class a_2 {
        /** Builds the request. */
        public d a() {
            return new d();
        }
    }
}
