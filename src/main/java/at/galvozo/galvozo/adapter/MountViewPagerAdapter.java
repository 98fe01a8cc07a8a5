/*
 * Supplies a three-page pager for the mount flow: connecting, mounting, then ECG, in that order.
 * getItem builds a new fragment for each requested index, and getCount caps the range at three.
 * Only the first page receives the next-page listener given to the constructor.
 */
package at.galvozo.galvozo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import at.galvozo.galvozo.ui.ConnectCCFragment;
import at.galvozo.galvozo.ui.ECGFragment;
import at.galvozo.galvozo.ui.MountCCFragment;

public class MountViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Passed only to the first page, the connect fragment.
     */
    ConnectCCFragment.OnNextPageListener onNextPageListener;

    public MountViewPagerAdapter(FragmentManager fm, ConnectCCFragment.OnNextPageListener onNextPageListener) {
        super(fm);
        this.onNextPageListener = onNextPageListener;
    }

    @Override
    public Fragment getItem(int position) {
        final Fragment fragment;
        switch(position) {
            case 0:
                fragment = ConnectCCFragment.getInstance(onNextPageListener, true);
                break;
            case 1:
                fragment = new MountCCFragment();
                break;
            case 2:
                fragment = ECGFragment.getInstance(true);
                break;
            default: fragment = null;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
