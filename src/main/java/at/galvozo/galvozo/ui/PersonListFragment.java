/*
 * Shows the group's persons sorted by name next to a header list of initials that scrolls with it,
 * and supports search, pull to refresh, adding and opening persons. onCreateView injects the
 * views, setUpViews wires both lists, and getPersons sends an asynchronous request whose success
 * or failure callback on this fragment fills the lists or shows a status. personList holds the
 * loaded persons, personListFilter holds the search hits, and letters holds one header entry per
 * shown person. filterList and success keep these three in step.
 */
package at.galvozo.galvozo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.adapter.EmptyListAdapter;
import at.galvozo.galvozo.adapter.PersonAdapter;
import at.galvozo.galvozo.adapter.PersonHeaderAdapter;
import at.galvozo.galvozo.api.RESTAPI;
import at.galvozo.galvozo.api.enpoint.ExpertEndpoint;
import at.galvozo.galvozo.model.Person;
import at.galvozo.galvozo.util.UserAccountManager;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class PersonListFragment extends SwipeFragment implements PersonAdapter.OnItemClickListener,
        SearchView.OnQueryTextListener, SearchView.OnCloseListener, Callback<List<Person>>, SwipeRefreshLayout.OnRefreshListener{

    /**
     * Tags the add-person request so that onActivityResult reloads only for results of that
     * screen.
     */
    private static final int REQUEST_CODE = 34545;

    @InjectView(R.id.person_list_rv)
    RecyclerView recyclerView;
    @InjectView(R.id.person_list_rv_sticky)
    RecyclerView recyclerView_sticky;
    List<Person> personList;
    List<Person> personListFilter;
    /**
     * Header entries parallel to the shown persons: a person's uppercased initial when it differs
     * from the previous person's, otherwise an empty string.
     */
    List<String> letters;
    PersonAdapter personAdapter;
    PersonHeaderAdapter personHeaderAdapter;

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.LayoutManager layoutManagerHeader;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main_person, menu);

        SearchView searchView =
                (SearchView) menu.findItem(R.id.menu_main_expert_search).getActionView();

        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_account_info:
                Intent intent = new Intent(getActivity(), AccountActivity.class);
                startActivity(intent);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_person_list, container, false);
        ButterKnife.inject(this, view);
        setUpViews();
        getPersons();
        return view;
    }

    private void setUpViews(){
        // Puts the empty-list adapter on the main list first, so loading, empty and error states
        // show until success swaps in personAdapter.
        setIsListView(recyclerView, getResources().getDimensionPixelSize(R.dimen.padding_person_list));
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        personAdapter = new PersonAdapter(personList, this);

        layoutManagerHeader = new LinearLayoutManager(getActivity());
        // Consumes every touch, so the header list cannot be scrolled by hand and moves only with
        // the main list.
        recyclerView_sticky.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                return true;
            }
        });
        recyclerView_sticky.setLayoutManager(layoutManagerHeader);
        personHeaderAdapter = new PersonHeaderAdapter(letters);
        recyclerView_sticky.setAdapter(personHeaderAdapter);
        recyclerView_sticky.setVerticalScrollBarEnabled(false);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Applies the main list's scroll distance to the header list so the two lists move
                // together.
                recyclerView_sticky.scrollBy(dx, dy);
                // Pull to refresh is enabled only when the list has no rows or the first visible
                // row's top is at or below the top edge; a first row at top -40 px means the list
                // is scrolled and refresh is off.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ?
                                0 : recyclerView.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    @OnClick(R.id.person_list_btn_add_person)
    public void addNewPerson(View view){
        Intent intent = new Intent(getActivity(), NewPatientActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK)
            getPersons();
    }

    private void getPersons(){
        Timber.i("get Persons");
        setStatus(EmptyListAdapter.STATUS_LOADING);
        // The host activity must be a BasicActivity; its account manager is passed to
        // createService and supplies the group to query.
        UserAccountManager userAccountManager = ((BasicActivity) getActivity()).userAccountManager;
        // The request is asynchronous and reports back to this fragment's success or failure; the
        // lines below run before any answer arrives.
        RESTAPI.createService(ExpertEndpoint.class, userAccountManager).getPersonsOfGroup(userAccountManager.getGroup(), this);
        letters = new ArrayList<>();
        personHeaderAdapter.update(letters);
    }

    /**
     * Builds letters afresh from persons in order, so persons must be sorted for equal initials to
     * sit together, and every name needs at least one character for charAt(0); Adam, anna, Bob
     * gives A, "", B.
     */
    private void setLetterList(List<Person> persons){
        letters = new ArrayList<>();
        String zuBuchstabe = "";
        for (Person p : persons) {
            String buchstabe = String.valueOf(p.getName().toUpperCase().charAt(0));
            if (!String.valueOf(p.getName().toUpperCase().charAt(0)).equals(zuBuchstabe)){
                zuBuchstabe = buchstabe;
                letters.add(zuBuchstabe);
            }
            else
                letters.add("");
        }
    }

    @Override
    public void personSelected(Person person, int position) {
        Intent i = new Intent(getActivity(), PersonActivity.class);
        i.putExtra(PersonActivity.KEY_PERSON, person);
        startActivity(i);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        filterList(s);
        return false;
    }

    @Override
    public boolean onClose() {
        filterList(null);
        return false;
    }

    /**
     * Shows persons whose lowercased name contains the lowercased filter, or all persons for a
     * null or empty filter, then rebuilds letters from whichever list is shown; "an" keeps Anna
     * and Johann.
     */
    private void filterList(String filter){
        // nothing to filter until persons have been loaded
        if (personList == null || personListFilter == null)
            return;
        if (filter != null && filter.length() > 0){
            // personListFilter is reused across queries, so it is cleared before hits are
            // collected in personList's sorted order.
            personListFilter.clear();
            for (Person p : personList){
                if (p.getName().toLowerCase().contains(filter.toLowerCase()))
                    personListFilter.add(p);
            }
            personAdapter.update(personListFilter);
            setLetterList(personListFilter);

        }
        else {
            personAdapter.update(personList);
            setLetterList(personList);
        }
        personHeaderAdapter.update(letters);


    }

    private void sortList(){
        // Sorts personList in place, ignoring case, so Adam comes before anna and anna before Bob.
        Collections.sort(personList, new Comparator<Person>() {
            @Override
            public int compare(Person lhs, Person rhs) {
                return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
            }
        });
    }

    @Override
    public void success(List<Person> persons, Response response) {
        stopRefresh(false);
        Timber.i("got persons success %s, %s", response.getStatus(), persons.size());
        // Only status 200 changes the list; any other success code just stops refreshing and
        // leaves the current status.
        if (response.getStatus() == 200){
                if (persons.size() > 0) {
                    recyclerView.setAdapter(personAdapter);
                    personList = persons;
                    personListFilter = new ArrayList<>();
                    // persons and personList are the same list object, so sorting here also orders
                    // the list handed to personAdapter.update below.
                    sortList();
                    // Letters must be built after sorting, since setLetterList compares each name
                    // only with the one before it.
                    setLetterList(personList);
                    personAdapter.update(persons);
                    personHeaderAdapter.update(letters);
                    return;
                }
            setStatus(EmptyListAdapter.STATUS_EMPTY);
        }

    }

    @Override
    public void failure(RetrofitError error) {
        Timber.e("got persons failed --> %s", error.getLocalizedMessage());
        // Passing true switches the main list back to the empty-list adapter with the error
        // status.
        stopRefresh(true);
        RESTAPI.checkIfNetworkError(error, this.getActivity());
    }

    @Override
    public void onRefresh() {
        getPersons();
    }
}
