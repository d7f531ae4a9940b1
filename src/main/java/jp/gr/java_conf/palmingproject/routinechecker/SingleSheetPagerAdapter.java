/*
 * Supplies a one-item pager for when only one page exists, so there is nowhere to swipe. Its
 * single MainActivity fragment always gets Relative 0, the current page, whatever the position.
 */
package jp.gr.java_conf.palmingproject.routinechecker;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import android.content.Context;
import android.os.Bundle;

public class SingleSheetPagerAdapter extends FragmentStatePagerAdapter {

    public SingleSheetPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public int getCount() {
        // 1ページのみの場合用
        return 1;
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int position) {
        //position　0:現在のシート

        int relative = 0;

        Bundle bundle = new Bundle();
        bundle.putInt("Relative", relative);

        MainActivity f = new MainActivity();
        f.setArguments(bundle);
        return f;
    }
}
