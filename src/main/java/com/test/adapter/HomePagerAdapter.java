/*
 * Supplies the home screen's three pages, taking their count and titles from the titles array.
 * getItem builds a new fragment for each requested position: RhymesFragment at 0, ShortFragment at
 * 1 and QuestionsFeedFragment at 2. Any other position gets an empty Fragment.
 */
package com.test.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.util.Log;

import com.test.Fragments.QuestionsFeedFragment;
import com.test.Fragments.RhymesFragment;
import com.test.Fragments.ShortFragment;
import com.test.Utils.DisplayUtils;

public class HomePagerAdapter extends android.support.v13.app.FragmentPagerAdapter {

    private final String[] titles = new String[]
            {"Videos", "Rhymes", "Discuss"};

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        if (DisplayUtils.loggingEnabled)
            Log.d("home-fragment ", "" + position);
        Fragment f;
        switch (position) {
            case 0:
                f = new RhymesFragment();
                break;
            case 1:
                f = new ShortFragment();
                break;
            case 2:
                f = new QuestionsFeedFragment();
                break;
            default:
                f = new Fragment();
        }
        return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position must be 0 to 2, matching getCount, or the array access throws.
        return titles[position];
    }
}
