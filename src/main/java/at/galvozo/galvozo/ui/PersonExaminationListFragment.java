/*
 * Lists one person's examinations in a RecyclerView with pull-to-refresh. The view is first built
 * from examList. loadExaminations then asks the server for the person's examinations; success
 * turns each Examination into an ExaminationIndex and hands the new list to the adapter. An empty
 * result or a 404 shows the empty state instead. Row taps go to an outside click listener when one
 * was given, otherwise to this fragment, which opens the examination detail screen. Loads happen
 * on view creation, on a pull, and when the host calls loadNew.
 */
package at.galvozo.galvozo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.adapter.EmptyListAdapter;
import at.galvozo.galvozo.adapter.PersonExamAdapter;
import at.galvozo.galvozo.api.RESTAPI;
import at.galvozo.galvozo.api.enpoint.ExpertEndpoint;
import at.galvozo.galvozo.model.Examination;
import at.galvozo.galvozo.model.ExaminationIndex;
import at.galvozo.galvozo.model.Person;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class PersonExaminationListFragment extends SwipeFragment
        implements PersonExamAdapter.OnItemClickListener, Callback<List<Examination>>, PersonActivity.OnLoadListener {

    @InjectView(R.id.person_examination_list_rv)
    RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;
    PersonExamAdapter examAdapter;

    //Listener
    PersonExamAdapter.OnItemClickListener onItemClickListener;

    /**
     * The adapter's starting content, saved and restored across recreation. success builds a new
     * list rather than changing this one.
     */
    ArrayList<ExaminationIndex> examList;

    //states
    private static final String KEY_EXAM_LIST = "at.galvozo.galvozo.ui.PersonExaminationListFragment.KEY_LIST";
    private static final String KEY_EXAM_LISTENER = "at.galvozo.galvozo.ui.PersonExaminationListFragment.KEY_EXAM_LISTENER";
    private static final String KEY_EXAM_PERSON = "at.galvozo.galvozo.ui.PersonExaminationListFragment.KEY_EXAM_PERSON";

    boolean isExpert;

    //Person
    Person person;

    public PersonExaminationListFragment() {
        // Required empty public constructor
    }

    public static PersonExaminationListFragment getInstance(Person person) {
        PersonExaminationListFragment personExaminationListFragment = new PersonExaminationListFragment();
        // Starts with an empty list so the adapter has something to show until the request
        // returns.
        personExaminationListFragment.examList = new ArrayList<>();
        personExaminationListFragment.isExpert = true;
        personExaminationListFragment.person = person;
        return personExaminationListFragment;
    }

    public static PersonExaminationListFragment getInstance(ArrayList<ExaminationIndex> examList, Person person) {
        PersonExaminationListFragment personExaminationListFragment = new PersonExaminationListFragment();
        personExaminationListFragment.examList = examList;
        personExaminationListFragment.isExpert = true;
        personExaminationListFragment.person = person;
        return personExaminationListFragment;
    }

    /**
     * No person is set here, so loadExaminations makes no request for fragments built this way.
     */
    public static PersonExaminationListFragment getInstance(ArrayList<ExaminationIndex> examList, PersonExamAdapter.OnItemClickListener onItemClickListener) {
        PersonExaminationListFragment personExaminationListFragment = new PersonExaminationListFragment();
        personExaminationListFragment.examList = examList;
        personExaminationListFragment.isExpert = false;
        personExaminationListFragment.onItemClickListener = onItemClickListener;
        return personExaminationListFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_EXAM_LIST, examList);
        outState.putSerializable(KEY_EXAM_PERSON, person);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation, the list and person come back from saved state. The click listener is not
        // saved, so it is fetched again from a MainPersonActivity host.
        if (savedInstanceState != null) {
            examList = (ArrayList<ExaminationIndex>) savedInstanceState.getSerializable(KEY_EXAM_LIST);

            if (getActivity() instanceof MainPersonActivity) {
                onItemClickListener = ((MainPersonActivity) getActivity()).getListener();
            }

            person = (Person) savedInstanceState.getSerializable(KEY_EXAM_PERSON);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_person_examination_list, container, false);
        ButterKnife.inject(this, view);

        setUpViews();

        loadExaminations();

        return view;
    }

    private void setUpViews() {
        setIsListView(recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Rows go to the given listener when there is one; otherwise to examinationSelected here.
        if (onItemClickListener == null) {
            examAdapter = new PersonExamAdapter(examList, this, getActivity().getBaseContext());
        } else {
            examAdapter = new PersonExamAdapter(examList, onItemClickListener, getActivity().getBaseContext());
        }

        recyclerView.setAdapter(examAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh works only when the first attached row's top is at or below the
                // list's top edge, with an empty list counting as the top. After scrolling down,
                // so that the top is -30, a downward drag scrolls the list instead of refreshing.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ?
                                0 : recyclerView.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the person screen reloads its list; the fragment made with a click listener sits
        // in another host.
        if (activity instanceof PersonActivity)
            ((PersonActivity) getActivity()).setOnLoadListener(this);
    }


    @Override
    public void examinationSelected(ExaminationIndex exam, int position) {
        // The chosen ExaminationIndex travels to the detail screen as an intent extra.
        Intent intent = new Intent(getActivity(), ExaminationDetailActivity.class);
        intent.putExtra(ExaminationDetailActivity.KEY_EXAMINATION, exam);
        startActivity(intent);

    }

    private void loadExaminations() {
        // fragments created with only a click listener have no person to load for; a pull's
        // spinner stops here
        if (person == null) {
            stopRefresh(false);
            return;
        }
        Timber.i("load Person %s", person.pid);
        RESTAPI.createService(ExpertEndpoint.class, ((BasicActivity) getActivity()).userAccountManager).getPersonExaminations(person.pid, this);
    }

    @Override
    public void onRefresh() {
        loadExaminations();
    }

    @Override
    public void success(List<Examination> examinations, Response response) {
        stopRefresh(false);
        Timber.i("Got Exams for Person successfull %s, %s", response.getStatus(), examinations.size());

        // Results are applied only for status 200 while attached, since the activity's context is
        // needed to build each ExaminationIndex.
        if (response.getStatus() == 200 && getActivity() != null) {

            if (examinations.size() > 0) {
                // examAdapter is put back on the list before the update, so the rows show even if
                // another adapter was set in the meantime.
                recyclerView.setAdapter(examAdapter);
                examList = new ArrayList<>();
                for(Examination examination : examinations){
                    examList.add(new ExaminationIndex(examination, getActivity().getBaseContext()));
                }

                examAdapter.updateList(examList);
            } else {
                setStatus(EmptyListAdapter.STATUS_EMPTY);
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        Timber.e("Got Exams for Person failed %s", error.getLocalizedMessage());

        // A 404 counts as "no examinations": the indicator stops as on success and the empty state
        // shows. Every other error stops it with the error flag. Both cases go through the network
        // check.
        if (error.getResponse() != null && error.getResponse().getStatus() == 404) {
            stopRefresh(false);
            setStatus(EmptyListAdapter.STATUS_EMPTY);
        } else {
            stopRefresh(true);
        }
        RESTAPI.checkIfNetworkError(error, getActivity());
    }

    @Override
    public void loadNew() {
        loadExaminations();
    }
}
