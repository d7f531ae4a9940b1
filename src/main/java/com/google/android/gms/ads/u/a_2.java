/*
 * Holds seven int constants that are set once in the static initializer to consecutive ascending
 * values. Because they are assigned there rather than in their declarations, Java does not inline
 * them into code that reads them.
 */
package com.google.android.gms.ads.u;

public final class a_2
{
    public static final int s1;
    public static final int s2;
    public static final int s3;
    public static final int s4;
    public static final int s5;
    public static final int s6;
    public static final int s7;

    static
    {
        s1 = 2131492977;
        s2 = 2131492978;
        s3 = 2131492979;
        s4 = 2131492980;
        s5 = 2131492981;
        s6 = 2131492982;
        s7 = 2131492983;
    }
}
