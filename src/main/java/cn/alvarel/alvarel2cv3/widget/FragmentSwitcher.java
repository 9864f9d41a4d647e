/*
 * Tags each fragment with its adapter position so the manager can find it again, and records in
 * added which positions are already in the manager. showInitial starts a fresh set, clearing out
 * restored fragments. showFragment then shows the chosen fragment and hides the others, adding it
 * on first use. saveState and restoreState carry only currentIndex; each new switcher starts with
 * every added flag false.
 */
package cn.alvarel.alvarel2cv3.widget;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import cn.alvarel.alvarel2cv3.adapter.FragmentListAdapter;

/**
 * Shows one fragment of the adapter in the container and hides the others. Fragments are added
 * the first time they are shown. Every change is a committed transaction, which runs later on the
 * main thread, so showInitial may be called before the container view exists.
 */
public class FragmentSwitcher {

    private static final String KEY_CURRENT_INDEX = "fragment_switcher_current_index";
    private static final String TAG_PREFIX = "fragment_switcher:";

    private FragmentManager fragmentManager;
    private FragmentListAdapter adapter;
    private int containerId;
    private boolean[] added;
    private int currentIndex;

    public FragmentSwitcher(FragmentManager fragmentManager, FragmentListAdapter adapter, int containerId) {
        this.fragmentManager = fragmentManager;
        this.adapter = adapter;
        this.containerId = containerId;
        // One flag per adapter position. The adapter's count must not grow afterwards, because a
        // higher index would overrun this array.
        this.added = new boolean[adapter.getCount()];
    }

    /**
     * Adds the fragment at index. Fragments that the manager restored from an earlier instance
     * are removed, because the adapter holds new instances.
     */
    public void showInitial(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The lookup is by tag, so it only finds fragments added under this prefix.
            Fragment old = fragmentManager.findFragmentByTag(TAG_PREFIX + i);
            if (old != null) {
                transaction.remove(old);
            }
        }
        // index must be within the adapter's range. The other positions stay not added until
        // showFragment first chooses them.
        transaction.add(containerId, adapter.getItem(index), TAG_PREFIX + index);
        transaction.commit();
        added[index] = true;
        currentIndex = index;
    }

    public void showFragment(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getItem must return the instance it gave before, because show and hide only act on a
            // fragment already in the manager.
            Fragment fragment = adapter.getItem(i);
            if (i == index) {
                // Example: with 0 shown and index 2 chosen for the first time, fragment 2 is added
                // and fragment 0 is hidden. Positions never added are left alone.
                if (added[i]) {
                    transaction.show(fragment);
                } else {
                    transaction.add(containerId, fragment, TAG_PREFIX + i);
                    added[i] = true;
                }
            } else if (added[i]) {
                transaction.hide(fragment);
            }
        }
        // commit only schedules the transaction, so the switch happens on a later main-thread
        // pass. A commit after the activity has saved its state throws IllegalStateException.
        transaction.commit();
        currentIndex = index;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void saveState(Bundle outState) {
        outState.putInt(KEY_CURRENT_INDEX, currentIndex);
    }

    /**
     * Takes back the index saved by saveState. The caller shows it with showFragment.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Keeps the current value when the key is missing.
            currentIndex = savedInstanceState.getInt(KEY_CURRENT_INDEX, currentIndex);
        }
    }
}
