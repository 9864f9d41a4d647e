/*
 * Pages a fixed list of platform fragments inside a ViewPager and titles page i with the name of
 * modules[i]. Add, attach and detach calls from instantiateItem and destroyItem go into one shared
 * transaction. finishUpdate commits that transaction and runs it at the end of each pager update,
 * so each pass over the pages costs a single commit.
 */
package cn.alvarel.alvarel2cv3.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2cv3.response.ModuleModel;

import java.util.List;

/**
 * Pager adapter over platform fragments. Page i shows fragments[i] and is titled with the name of
 * modules[i]. A page is added once, detached when the pager drops it and attached again when it
 * comes back.
 */
public class TabLayoutAdapter extends PagerAdapter {

    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    private List<ModuleModel.ListEntity> modules;
    /**
     * Open transaction shared by the calls of one pager update; it is null between updates.
     */
    private FragmentTransaction transaction;

    public TabLayoutAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<ModuleModel.ListEntity> modules) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        this.modules = modules;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // modules must hold at least as many entries as fragments, or this throws for the last
        // pages.
        return modules.get(position).getName();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = fragments.get(position);
        // A detached fragment still counts as added to the manager, so attach brings back its view
        // instead of adding it a second time.
        if (fragment.isAdded()) {
            transaction.attach(fragment);
        } else {
            transaction.add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            // Runs the commit now, so the fragment views exist before the pager calls
            // isViewFromObject.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
