/*
 * Serves the four pages of a fixed sequence: switching on the CC, connecting to it, checking
 * records, then the examination overview. The first three pages get the same next-page listener
 * that the host passes to the constructor, and the last page gets none.
 */
package at.galvozo.galvozo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import at.galvozo.galvozo.ui.CheckRecordsFragment;
import at.galvozo.galvozo.ui.ConnectCCFragment;
import at.galvozo.galvozo.ui.ExaminationOverviewFragment;
import at.galvozo.galvozo.ui.SwitchOnCCFragment;

public class ExamOverviewViewPagerAdapter extends FragmentStatePagerAdapter {


    ConnectCCFragment.OnNextPageListener onNextPageListener;

    public ExamOverviewViewPagerAdapter(FragmentManager fm, ConnectCCFragment.OnNextPageListener onNextListener) {
        super(fm);
        this.onNextPageListener = onNextListener;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 3 return null; getCount keeps the pager within that range.
        Fragment fragment = null;

        switch (position) {
            case 0: //Switch on CC
                fragment = SwitchOnCCFragment.getInstance(onNextPageListener);
                break;
            case 1: //Connect CC
                fragment = ConnectCCFragment.getInstance(onNextPageListener, false);
                break;
            case 2: //Check Record
                fragment = CheckRecordsFragment.getInstance(onNextPageListener);
                break;
            case 3: //Examination overview
                fragment = ExaminationOverviewFragment.getInstance();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
