/*
 * Shows one person, taken from the starting intent or restored from saved state. The layout
 * decides the mode: without a pager, the details and the examination list sit side by side as
 * fragments; with a pager, they are pages behind tabs. The detail fragment reports name changes
 * and edit mode through the listener interface. While editing, the new-exam button is hidden,
 * paging and tabs are locked, and both back and new-exam show a dialog whose cancel action comes
 * from the fragment. A RESULT_OK from the new-exam screen is passed to onLoadListener.
 */
package at.galvozo.galvozo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.adapter.PersonViewPagerAdapter;
import at.galvozo.galvozo.model.Examination;
import at.galvozo.galvozo.model.ExaminationIndex;
import at.galvozo.galvozo.model.Person;
import at.galvozo.galvozo.ui.picker.StopEditDialog;
import at.galvozo.galvozo.view.ControlledViewPager;
import at.galvozo.galvozo.view.SlidingTabLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import java.util.ArrayList;

import timber.log.Timber;

/*
 * 2 Mögliche Zustände -> Phone, Tablet*/

public class PersonActivity extends BasicActivity implements PersonDetailFragment.OnPersonNameChangedListener
{
    /**
     * One key serves the incoming intent extra, the saved state, and the extra handed to
     * NewExamActivity.
     */
    public static final String KEY_PERSON = "at.galvozo.galvozo.ui.PersonActivity.KEY_PERSON";

    @Optional @InjectView(R.id.person_toolbar) Toolbar toolbar;
    @Optional @InjectView(R.id.person_viewpager) ControlledViewPager pager;
    @Optional @InjectView(R.id.person_tablayout) SlidingTabLayout tabs;
    @InjectView(R.id.person_btn_new_exam) Button btn_new_exam;

    PersonViewPagerAdapter adapter;
    PersonExaminationListFragment personExaminationListFragment;

    /**
     * Kept in step by isPersonInEditableMode. onBackPressed and newExam read it to block leaving
     * the screen or starting an exam mid-edit.
     */
    boolean isInEditMode;
    /**
     * Supplied by the detail fragment with each edit mode change and passed on to the stop-edit
     * dialog.
     */
    View.OnClickListener onCancelButtonClickListener;

    boolean isTablet;
    Person person;
    /**
     * Null until some component registers itself; while it is null, a new-exam result triggers
     * nothing.
     */
    OnLoadListener onLoadListener;

    /**
     * Lets onActivityResult match a result to the new-exam request.
     */
    public static final int REQUEST_CODE = 1285;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        ButterKnife.inject(this);
        // Relies on the optional pager being left null when the layout has none.
        isTablet = pager == null;
        person = (Person)getIntent().getSerializableExtra(KEY_PERSON);
        // The intent extra takes precedence; saved state is read only when the intent carries no
        // person.
        if(person == null && savedInstanceState != null)
        {
            person = (Person)savedInstanceState.getSerializable(KEY_PERSON);
        }
        if (person == null)
        {
            finish();
        }
        setUpViews();
        this.isInEditMode = false;

    }

    @Override public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Keeps the person across recreation, because onCreate reads it back from here when the
        // intent has none.
        savedInstanceState.putSerializable(KEY_PERSON, person);
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    private void setUpViews()
    {
        enableTint((ViewGroup) toolbar.getParent());
        setSupportActionBar(toolbar);
        // The title falls back to an empty string when no person was found.
        getSupportActionBar().setTitle(person != null ? person.getName() : "");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        if (isTablet)
        {
            setUpTablet();
        }
        else
        {
            setUpPhone();
        }
    }

    public void showNewExamButton(boolean show)
    {
        btn_new_exam.setVisibility(show ? View.VISIBLE: View.GONE);
    }

    @OnClick(R.id.person_btn_new_exam)
    public void newExam(View v)
    {
        if(!isInEditMode) {
            Intent intent = new Intent(this, NewExamActivity.class);
            intent.putExtra(KEY_PERSON, person);
            startActivityForResult(intent, REQUEST_CODE);
        }else
        {
            showEditModeAlert();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.i("Got Result");
        // Only a successful result from the new-exam screen triggers a reload; cancels and other
        // request codes are ignored.
        if(requestCode == REQUEST_CODE && resultCode == RESULT_OK)
        {
            if(onLoadListener != null)
                onLoadListener.loadNew();
        }
    }

    private void setUpTablet()
    {
        Timber.i("set up tablet");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // This activity is given as the fragment's listener, so name and edit mode changes come
        // back to newPersonName and isPersonInEditableMode.
        PersonDetailFragment personDetailFragment = PersonDetailFragment.getInstance(this.person, false, this);
        personExaminationListFragment = PersonExaminationListFragment.getInstance(getExams(), person);

        fragmentTransaction.replace(R.id.person_fl_details, personDetailFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.person_fl_exams, personExaminationListFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    private void setUpPhone()
    {
        Timber.i("set up phone");

        // The adapter receives the same person and exam list as the tablet fragments, plus this
        // activity as listener, and shows them as pages.
        adapter = new PersonViewPagerAdapter(getSupportFragmentManager(), this, person, getExams(), this);
            pager.setAdapter(adapter);

        tabs.setDistributeEvenly(true);
        tabs.setViewPager(pager);

        // Paging starts enabled; isPersonInEditableMode toggles it afterwards.
        pager.setPagingEnabled(true);

    }
    @Override
    public boolean onOptionsItemSelected( MenuItem item  ) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    /**
     * Builds a new list of the same four fixed entries on every call; nothing is loaded here.
     */
    private ArrayList<ExaminationIndex> getExams()
    {
        ArrayList<ExaminationIndex> examList = new ArrayList<>();
        examList.add(new ExaminationIndex(0, "12.03.2015", "Alex Beispiel", Examination.STATUS_DONE, "CC+TP" ));
        examList.add(new ExaminationIndex(0, "14.03.2015", "Jonas Beispiel", Examination.STATUS_INPROGRESS, "CC+TP, BBS, HRI-Schlaf" ));
        examList.add(new ExaminationIndex(0, "15.03.2015", "Alex Muster", Examination.STATUS_DONE, "BBS" ));
        examList.add(new ExaminationIndex(0, "28.04.2015", "Lukas Beispiel", Examination.STATUS_DONE, "CC+TP, BBS" ));

        return examList;
    }

    @Override
    public void onBackPressed() {
        // While editing, back shows the stop-edit dialog instead of closing the screen.
        if(!isInEditMode)
            finish();
        else
            showEditModeAlert();
    }

    @Override
    public void newPersonName(String name) {
        // Keeps the toolbar title in step with the name edited in the detail fragment.
        getSupportActionBar().setTitle(name);
    }

    @Override
    public void isPersonInEditableMode(boolean isEditable, View.OnClickListener cancelButtonClickListener ) {
        isInEditMode = isEditable;
        showNewExamButton(!isEditable);
        onCancelButtonClickListener = cancelButtonClickListener;
        // Only the phone layout has a pager and tabs to lock; on a tablet both panes stay visible.
        if(!isTablet) {
            //Prevents changing pages while editing
            pager.setPagingEnabled(!isEditable);
            tabs.setChangeAble(!isEditable);
        }
    }

    private void showEditModeAlert()
    {
        // The dialog gets the cancel listener from the last edit mode change, which is null if
        // none has been reported yet.
        StopEditDialog.newInstance(onCancelButtonClickListener)
                .show(getSupportFragmentManager(), "StopEditDialog");
    }

    public void setOnLoadListener(OnLoadListener onLoadListener)
    {
        this.onLoadListener = onLoadListener;
    }

    /**
     * Implemented by a component that reloads its data after a new examination is created.
     */
    public interface OnLoadListener
    {
        void loadNew();
    }
}
