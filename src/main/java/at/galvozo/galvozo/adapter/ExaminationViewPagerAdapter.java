/*
 * Picks the examination's tab set once, in the constructor. The choice depends on whether the
 * examination has a CC and a non-empty questionnaire settings list, and getItem then serves the
 * matching fragments. The chosen string array sets both the titles and the page count, and
 * examtype sends getItem to that set's position mapping, so array order must match the fragment
 * order for titles to fit their pages.
 */
package at.galvozo.galvozo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.ui.ActivityProtokollFragment;
import at.galvozo.galvozo.ui.ECGFragment;
import at.galvozo.galvozo.ui.questionnaire.QuestionOverviewFragment;
import at.galvozo.galvozo.util.ExamManager;

/**
 * The <code>PagerAdapter</code> serves the fragments when paging.
 *
 */
public class ExaminationViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Tab sets are: activity protocol, questionnaire and ECG; activity protocol and ECG; and
     * questionnaire only.
     */
    private static final int TYPE_ALL = 0;
    private static final int TYPE_CC = 1;
    private static final int TYPE_QUEST = 2;

    CharSequence titles[];
    int numberOfTabs;
    int examtype;

    public ExaminationViewPagerAdapter(FragmentManager fm, Context context, ExamManager examManager) {
        super(fm);

        // A CC with null or empty questionnaire settings falls to the CC-only set, and no CC gives
        // the questionnaire-only set whatever the settings hold.
        if (examManager.examination.hasCC() && examManager.examination.questionnaire_settings != null && examManager.examination.questionnaire_settings.size() > 0) {
            titles = context.getResources().getStringArray(R.array.tabs_examination_all);
            examtype = TYPE_ALL;
        } else if (examManager.examination.hasCC()) {
            titles = context.getResources().getStringArray(R.array.tabs_examination_only_cc);
            examtype = TYPE_CC;
        } else {
            titles = context.getResources().getStringArray(R.array.tabs_examination_only_questionnaire);
            examtype = TYPE_QUEST;
        }

        numberOfTabs = titles.length;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        switch (examtype) {
            case TYPE_ALL:
                fragment = getItemAll(position);
                break;
            case TYPE_CC:
                fragment = getItemCC(position);
                break;
            case TYPE_QUEST:
                // The questionnaire-only set returns the questionnaire overview for every
                // position.
                fragment = QuestionOverviewFragment.getInstance();
                break;
        }

        return fragment;
    }

    private Fragment getItemAll(int position) {
        Fragment fragment;
        // Any position other than 0 or 1 gives the ECG page, for example position 2 of three tabs.
        if(position == 0){
            //Activity Protocol
            fragment = ActivityProtokollFragment.getInstance();
        } else if (position == 1){
            //Questionnaire
            fragment = QuestionOverviewFragment.getInstance();
        } else {
            //ECG
            fragment = ECGFragment.getInstance(false);
        }

        return fragment;
    }

    private Fragment getItemCC(int position) {
        Fragment fragment;
        // Position 1, and any higher, gives the ECG page.
        if(position == 0){
            //Activity Protocol
            fragment = ActivityProtokollFragment.getInstance();
        } else {
            //ECG
            fragment = ECGFragment.getInstance(false);
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws for a position at or past the array length; getCount keeps the pager below it.
        return titles[position];
    }

    @Override
    public int getCount() {
        return numberOfTabs;
    }
}
