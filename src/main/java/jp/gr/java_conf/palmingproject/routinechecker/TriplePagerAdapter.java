/*
 * Supplies a three-item pager for a middle page: positions 0, 1 and 2 become MainActivity
 * fragments with Relative -1, 0 and 1, the previous, current and next page. The activity centres
 * the pager on item 1, so a swipe either way lands on a neighbour.
 */
package jp.gr.java_conf.palmingproject.routinechecker;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import android.content.Context;
import android.os.Bundle;

public class TriplePagerAdapter extends FragmentStatePagerAdapter {

    public TriplePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int position) {
        //position　0:前のシート、1:現在のシート ,2:後ろのシート

        int relative = 0;

        switch (position) {
            case 0:
                relative = -1;
                break;
            case 1:
                relative = 0;
                break;
            case 2:
                relative = 1;
                break;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("Relative", relative);

        MainActivity f = new MainActivity();
        f.setArguments(bundle);
        return f;
    }
}
