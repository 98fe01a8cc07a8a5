/*
 * Serves the expert's two list screens in a pager, taking titles and tab count from the
 * main_expert_tabs array. Each getItem call builds a new fragment: position 1 gets the person list
 * and every other position the examination list.
 */
package at.galvozo.galvozo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.ui.ExaminationListFragment;
import at.galvozo.galvozo.ui.PersonListFragment;
import at.galvozo.galvozo.ui.SwipeFragment;

/**
 * The <code>PagerAdapter</code> serves the fragments when paging.
 * It creates the ExaminationListFragment and PersonListFragment
 *
 */
public class MainExpertViewPagerAdapter extends FragmentStatePagerAdapter {

    CharSequence titles[];
    int numberOfTabs;

    public MainExpertViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.titles = context.getResources().getStringArray(R.array.main_expert_tabs);
        // The number of titles sets the page count, so adding a title adds a page that getItem
        // maps to the examination list.
        this.numberOfTabs = titles.length;
    }

    @Override
    public Fragment getItem(int position) {

        SwipeFragment swipeFragment;

        if (position == 1) {
            swipeFragment = new PersonListFragment();
        } else {
            swipeFragment = new ExaminationListFragment();
        }

        return swipeFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return numberOfTabs;
    }
}
