/*
 * Holds the fragment list it is given and answers count and index lookups on it without copying
 * it.
 */
package cn.alvarel.alvarel2cv3.adapter;

import android.app.Fragment;

import java.util.List;

/**
 * The fragments a FragmentSwitcher switches between, by index.
 */
public class FragmentListAdapter {

    private List<Fragment> fragments;

    public FragmentListAdapter(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    public int getCount() {
        return fragments.size();
    }

    public Fragment getItem(int position) {
        // Follows List.get, so an index outside 0 to getCount() minus 1 throws.
        return fragments.get(position);
    }
}
