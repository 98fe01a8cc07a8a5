/*
 * Serves a fixed pair of pages for one person: their examination list first, then an examination
 * detail page. The examination list and click listener given to the constructor are held and
 * passed into each new list fragment.
 */
package at.galvozo.galvozo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import at.galvozo.galvozo.model.ExaminationIndex;
import at.galvozo.galvozo.ui.ExaminationDetailFragment;
import at.galvozo.galvozo.ui.PersonExaminationListFragment;

import java.util.ArrayList;

/**
 * The <code>PagerAdapter</code> serves the fragments when paging.
 * It creates the PersonExaminationListFragment and ExaminationDetailFragment
 *
 */
public class MainPersonViewPagerAdapter extends FragmentStatePagerAdapter {

    ArrayList<ExaminationIndex> examList;

    PersonExamAdapter.OnItemClickListener onItemClickListener;

    public MainPersonViewPagerAdapter(FragmentManager fm, ArrayList<ExaminationIndex> examList, PersonExamAdapter.OnItemClickListener onItemClickListener) {
        super(fm);
        this.examList = examList;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;

        // Only position 1 gives the detail page; position 0, and any other, gets the list.
        if (position == 1) {
            fragment = new ExaminationDetailFragment();
        } else {
            //The first page lists the person's examinations
            fragment = PersonExaminationListFragment.getInstance(examList, onItemClickListener);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at two pages, however many examinations the list holds.
        return 2;
    }
}
