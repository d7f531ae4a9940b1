package jp.gr.java_conf.palmingproject.routinechecker;

import a.i.a.i;
import a.i.a.n;

import android.content.Context;
import android.os.Bundle;

/**
 * Every item is built by the single override below with Relative 0, whatever position is passed.
 */
public class SingleSheetPagerAdapter extends n {

    public SingleSheetPagerAdapter(i fm, Context context) {
        super(fm);
    }

    @Override
    public int a() {
        // 1ページのみの場合用
        return 1;
    }

    @Override
    public a.i.a.d b(int position) {
        //position　0:現在のシート

        int relative = 0;

        Bundle bundle = new Bundle();
        bundle.putInt("Relative", relative);

        MainActivity f = new MainActivity();
        f.m(bundle);
        return f;
    }
}
