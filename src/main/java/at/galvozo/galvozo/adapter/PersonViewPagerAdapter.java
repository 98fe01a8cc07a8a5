/*
 * Supplies a tabbed pager for a person. It has one tab per entry in the person_tabs string array,
 * and that array also supplies the tab titles. The first tab holds the person's details. Every
 * later tab holds the person's examination list. Fragments are created fresh on request from the
 * person and the name-change listener passed in.
 */
package at.galvozo.galvozo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.model.ExaminationIndex;
import at.galvozo.galvozo.model.Person;
import at.galvozo.galvozo.ui.PersonDetailFragment;
import at.galvozo.galvozo.ui.PersonExaminationListFragment;
import at.galvozo.galvozo.ui.SwipeFragment;

import java.util.ArrayList;

public class PersonViewPagerAdapter extends FragmentStatePagerAdapter {
    CharSequence[] titles;
    int numberOfTabs;
    ArrayList<ExaminationIndex> examList;
    Person person;
    PersonDetailFragment.OnPersonNameChangedListener onPersonNameChangedListener;

    public PersonViewPagerAdapter(FragmentManager fm, Context context, Person person, ArrayList<ExaminationIndex> examList, PersonDetailFragment.OnPersonNameChangedListener onPersonNameChangedListener) {
        super(fm);
        // The tab count comes from this resource array, so adding a title adds a tab.
        titles = context.getResources().getStringArray(R.array.person_tabs);
        numberOfTabs = titles.length;
        this.examList = examList;
        this.person = person;
        this.onPersonNameChangedListener = onPersonNameChangedListener;
    }

    @Override
    public Fragment getItem(int position) {
        final SwipeFragment fragment;
        if(position == 0)
            fragment = PersonDetailFragment.getInstance(person, false, onPersonNameChangedListener);
        else {
            fragment = PersonExaminationListFragment.getInstance(person);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Expects a position below numberOfTabs; the pager only asks for positions in that range.
        return titles[position];
    }

    @Override
    public int getCount() {
        return numberOfTabs;
    }
}
