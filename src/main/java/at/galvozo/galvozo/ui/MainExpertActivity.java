/*
 * Shows the expert's main screen. onCreate inflates the layout and injects the views before it
 * configures them, so setUpViews runs only once the toolbar, pager and tabs are bound. The pager
 * takes its pages from MainExpertViewPagerAdapter, and the tab strip is linked to that pager.
 */
package at.galvozo.galvozo.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.adapter.MainExpertViewPagerAdapter;
import at.galvozo.galvozo.view.SlidingTabLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class MainExpertActivity extends BasicActivity {


    @InjectView(R.id.main_expert_tablayout)
    SlidingTabLayout tabs;
    @InjectView(R.id.main_expert_viewpager)
    ViewPager pager;
    @InjectView(R.id.main_expert_toolbar)
    Toolbar toolbar;
    MainExpertViewPagerAdapter adapter;
    Boolean isTablet;
    Boolean isPortrait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_expert);
        ButterKnife.inject(this);
        // enableTint receives the toolbar's parent, so the toolbar must already have been injected
        // on the line above.
        enableTint((ViewGroup) toolbar.getParent());
        setUpViews();
    }

    /**
     * setup all views until onCreate has finished
     */
    private void setUpViews(){
        setSupportActionBar(toolbar);
        isTablet=getResources().getBoolean(R.bool.isTablet);
        isPortrait=getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT;
        adapter=new MainExpertViewPagerAdapter(getSupportFragmentManager(),this);
        pager.setAdapter(adapter);
        // Phones always spread the tabs evenly, while tablets do so only in portrait; a tablet in
        // landscape, for example, gets setDistributeEvenly(false).
        if(!isTablet)
            tabs.setDistributeEvenly(true);
        else
            tabs.setDistributeEvenly(isPortrait);
        tabs.setViewPager(pager);
    }
}
