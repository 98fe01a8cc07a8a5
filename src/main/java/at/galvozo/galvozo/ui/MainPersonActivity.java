package at.galvozo.galvozo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.adapter.MainPersonViewPagerAdapter;
import at.galvozo.galvozo.adapter.PersonExamAdapter;
import at.galvozo.galvozo.api.RESTAPI;
import at.galvozo.galvozo.api.enpoint.PersonEndpoint;
import at.galvozo.galvozo.model.Examination;
import at.galvozo.galvozo.model.ExaminationIndex;
import at.galvozo.galvozo.util.ExamManager;
import at.galvozo.galvozo.view.ControlledViewPager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gc.materialdesign.widgets.Dialog;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

/**
 * Main screen for a person. It shows the examination for the stored e_id, and hands off to the
 * running or finished examination when one exists.
 */
public class MainPersonActivity extends BasicActivity implements PersonExamAdapter.OnItemClickListener, retrofit.Callback<Examination> {

    /**
     * Saving current page shown in pager for restoring app state in onRestoreInstanceState()
     */
    private static final String KEY_CURRENT_PAGE = "at.galvozo.galvozo.ui.MainPersonActivity.KEY_CURRENT_PAGE";
    public static final String KEY_TAN = "at.galvozo.galvozo.ui.MainPersonActivity.KEY_TAN";
    @InjectView(R.id.main_person_toolbar)
    Toolbar toolbar;
    /**
     * Used to display all data about examination
     */
    ExaminationDetailFragment examinationDetailFragment;
    /**
     * {@link at.galvozo.galvozo.adapter.MainPersonViewPagerAdapter Adapter} for inflating fragments in {@link at.galvozo.galvozo.ui.MainPersonActivity#pager pager}
     */
    MainPersonViewPagerAdapter adapter;
    /**
     * ViewPager to swipe Through Activity and swithc FRagments
     */
    ControlledViewPager pager;
    /**
     * List of All {@link at.galvozo.galvozo.model.ExaminationIndex Examination Indexes}
     */
    ArrayList<ExaminationIndex> examIndexList;
    List<Examination> examList;
    Boolean isTablet;
    /**
     * index of fragment shown in ViewPager
     */
    int currentPage;
    int e_id;

    MenuItem accountItem;
    /**
     * Save the selected examIndex selected by the user //Needed on Smartphones to display all items
     */
    Examination selectedExamination;
    ExamManager examManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created before checkIfExaminationIsRunning, which reads it.
        examManager = new ExamManager(getBaseContext());
        /**
         * redirect to the running or finished examination if there is one
         */
        checkIfExaminationIsRunning();
        // If a redirect happened, finish() was only scheduled, so the layout is still inflated
        // here.
        setContentView(R.layout.activity_main_person);
        ButterKnife.inject(this);
        enableTint((ViewGroup) toolbar.getParent());
        currentPage = 0;
        // Read here, before onStart, because getExam in onStart sends it.
        e_id = userAccountManager.getEid();
        setUpViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        /* test if an exam is still running */
        checkIfExaminationIsRunning();
    }

    /**
     * Test if an exam is running then restart activity with {@link ExaminationActivity} if exam is still running / finished it will
     * start {@link at.galvozo.galvozo.ui.ExaminationOverviewActivity}
     */
    private void checkIfExaminationIsRunning() {
        // Checked in onCreate and again in onResume, so coming back to this screen while an exam
        // is open forwards again.
        if (examManager.hasExam()) {
            //check if examination has mot been finished  --> goto Overview or Testrunning }
            Intent i;
            if (!examManager.isFinished()) {
                //check if exam is a cc Exam --> Starts {@link ExaminationActivity} with correct Intent
                if (examManager.examination.hasCC()) {
                    // Only CC exams carry the device name and the examination as extras. The
                    // non-CC branch starts ExaminationActivity without extras.
                    i = new Intent(this, ExaminationActivity.class);
                    i.putExtra("at.galvozo.galvozo.ui.BluetoothActivity.KEY_DEVICE_NAME", examManager.devicename);
                    i.putExtra(ExaminationDetailFragment.KEY_EXAM, examManager.examination);
                } else {
                    //Exam without CC
                    i = new Intent(this, ExaminationActivity.class);
                }
            } else {
                i = new Intent(this, ExaminationOverviewActivity.class);
            }
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onRestoreInstanceState. It stays 0 when no state was saved.
        outState.putInt(KEY_CURRENT_PAGE, currentPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt(KEY_CURRENT_PAGE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_person_exam, menu);
        // Kept for setMenuItemsVisible, which must not run before this menu exists.
        accountItem = menu.findItem(R.id.menu_account_info);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_logout:
                Dialog dialog = new Dialog(this, getString(R.string.logout), getString(R.string.ask_logout));
                dialog.addCancelButton(getString(R.string.cancel));
                dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userAccountManager.logout();
                        Intent i=new Intent(MainPersonActivity.this,LoginActivity.class);
                        // CLEAR_TOP closes the activities above an existing LoginActivity in the
                        // task instead of stacking a new one.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("EXIT", true);
                        startActivity(i);
                        finish();
                    }
                });
                dialog.show();
                dialog.getButtonAccept().setText(getString(R.string.logout));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetched on every onStart, so the shown examination refreshes each time the screen
        // becomes visible.
        getExam();
    }

    public PersonExamAdapter.OnItemClickListener getListener() {
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Returns null on tablets, so list clicks reach this activity only on phones. It also sets
        // isTablet, which examinationSelected reads.
        return isTablet ? null : this;
    }

    /**
     * shapes Views so that exam is displayed correctly
     */
    private void setUpViews() {
        setSupportActionBar(toolbar);
        // No back arrow on the first page. setMenuItemsVisible switches it on for the detail page.
        toolbar.setNavigationIcon(null);
        //start exmanationDetailFragment regardless of tbales or phone
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        examinationDetailFragment = ExaminationDetailFragment.getInstancePerson();
        fragmentTransaction.replace(R.id.main_person_fl_exam_info, examinationDetailFragment);
        // Back never pops this entry, because onBackPressed sends the task to the background
        // instead.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void setUpViewsPhone() {
                    /*Phone -->> pager*/
        adapter = new MainPersonViewPagerAdapter(getSupportFragmentManager(), examIndexList, this);
        pager.setAdapter(adapter);
        // Swiping is off, so pages change only through nextPage and previousPage, which keep
        // currentPage and the menu in step.
        pager.setPagingEnabled(false);
        // Posted so it runs after the pager is attached. It restores the toolbar state for a
        // currentPage taken from saved state.
        pager.post(new Runnable() {
            @Override
            public void run() {
            /*Hide accounInfo if second page is shown*/
                if (selectedExamination != null) {
                    setMenuItemsVisible(currentPage == 0);
                }
            }
        });

    }

    private void getExam() {
        RESTAPI.createService(PersonEndpoint.class, userAccountManager).getExamination(e_id, this);
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
        finish();
    }

    @Override
    public void examinationSelected(ExaminationIndex examination, int position) {
        // position indexes examList, so its order must match the list the adapter shows.
        selectedExamination = examList.get(position);
        /**
         * if phone --> go to next pagerpage
         * */
        if (isTablet)
            examinationDetailFragment.newExamination();
        else
            nextPage(true);
    }

    /**
     * get the selected examination by user
     */
    public Examination getSelectedExamination() {
        return selectedExamination;
    }

    /**
     * jumps to next ViewPager page
     *
     * @param anim smooth scrolling or not
     */
    private void nextPage(boolean anim) {
        //avoid overflow
        if (currentPage < pager.getAdapter().getCount()) {
            currentPage++;
           /*hide Account icon as it is not used if looking at Examination Details*/
            setMenuItemsVisible(false);
            pager.setCurrentItem(currentPage, anim);
        }
    }

    /**
     * jumps to previous page --> returns false if its not possible to goto previous Page
     *
     * @return whether or not the previous page was shown
     */
    private boolean previousPage() {
        //test if previous Page is feasible
        if (currentPage > 0) {
            // At page 0 this returns false so the caller can fall back to its own handling.
            currentPage--;
            setMenuItemsVisible(true);
            pager.setCurrentItem(currentPage, true);
            return true;
        } else
            return false;
    }

    /**
     * Controlls the visible flag off all Menu items from this Activity
     *
     * @param visible show Items or not
     */
    private void setMenuItemsVisible(boolean visible) {
        if (visible) {
            accountItem.setVisible(true);
            getSupportActionBar().setTitle(R.string.title_activity_main_person);
            toolbar.setNavigationIcon(null);
        } else {
            accountItem.setVisible(false);
            // Needs selectedExamination to be set. accountItem also needs onCreateOptionsMenu to
            // have run.
            getSupportActionBar().setTitle(selectedExamination.earliest_time);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        }
    }

    @Override
    public void success(Examination examination, Response response) {
        Timber.i("Got Examination");
        // Only a 200 with a body updates the fragment and the title. Failures are only logged.
        if (response.getStatus() == 200 && examination != null) {
            // The person's examination is the list that examinationSelected picks from.
            examList = new ArrayList<>();
            examList.add(examination);
            examinationDetailFragment.setExamination(examination);
            getSupportActionBar().setTitle(String.format(getString(R.string.examination_for), examination.internal_id));
        }
    }

    @Override
    public void failure(RetrofitError error) {
        Timber.i("Got Examination failed %s", error.getLocalizedMessage());
    }
}
