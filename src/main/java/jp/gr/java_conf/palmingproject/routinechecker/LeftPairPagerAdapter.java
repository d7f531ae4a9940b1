/*
 * Supplies a two-item pager for the last page: item 0 shows the previous page and item 1 the
 * current one. Each item is a new MainActivity fragment whose Relative argument carries its offset
 * from the current page, -1 or 0, so the fragment knows which page to draw.
 */
package jp.gr.java_conf.palmingproject.routinechecker;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import android.content.Context;
import android.os.Bundle;

public class LeftPairPagerAdapter extends FragmentStatePagerAdapter {

    public LeftPairPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int position) {
        //position　0:前のシート、1:現在のシート

        int relative = 0;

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
        f.setArguments(bundle);
        return f;
    }
}
