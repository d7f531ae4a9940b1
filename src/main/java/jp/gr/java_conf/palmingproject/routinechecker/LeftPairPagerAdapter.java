package jp.gr.java_conf.palmingproject.routinechecker;

import a.i.a.i;
import a.i.a.n;

import android.content.Context;
import android.os.Bundle;

public class LeftPairPagerAdapter extends n {

    public LeftPairPagerAdapter(i fm, Context context) {
        super(fm);
    }

    @Override
    public int a() {
        return 2;
    }

    @Override
    public a.i.a.d b(int position) {
        //position　0:前のシート、1:現在のシート
        a.i.a.d rootFrag;

        int relative = 0;

        // Position 0 maps to Relative -1 and position 1 to Relative 0. Any other position keeps 0,
        // the current sheet.
        switch (position) {
            case 0:
                relative = -1;
                break;
            case 1:
                relative = 0;
                break;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("Relative", relative);

        MainActivity f = new MainActivity();
        f.m(bundle);

        rootFrag = f;

        return rootFrag;
    }
}
