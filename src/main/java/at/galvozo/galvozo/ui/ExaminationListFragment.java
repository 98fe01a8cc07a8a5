/*
 * Shows the logged-in group's examinations as a list, newest first, and reloads them from the REST
 * service each time the fragment resumes or the user pulls to refresh. The fragment itself is the
 * Retrofit callback. success rebuilds the list from the response, sorts it and hands it to the
 * adapter, or else shows the empty state. failure logs the error and stops the refresh with an
 * error flag. One field holds the current filter: the filter button sends it to the filter screen,
 * onActivityResult takes back the edited copy, and onResume shows it and turns it into query
 * options for the next load.
 */
package at.galvozo.galvozo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.adapter.EmptyListAdapter;
import at.galvozo.galvozo.adapter.ExamAdapter;
import at.galvozo.galvozo.api.RESTAPI;
import at.galvozo.galvozo.api.enpoint.ExpertEndpoint;
import at.galvozo.galvozo.model.Examination;
import at.galvozo.galvozo.model.ExaminationIndex;
import at.galvozo.galvozo.model.Filtersetting;
import at.galvozo.galvozo.util.DateUtil;
import at.galvozo.galvozo.util.UserAccountManager;
import at.galvozo.galvozo.view.FilterStatusView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class ExaminationListFragment extends SwipeFragment implements ExamAdapter.OnItemClickListener, Callback<List<Examination>> {

	/**
	 * Request code that onActivityResult uses to recognise the filter screen's result.
	 */
	private static final int FILTER_REQUEST = 546;
	@InjectView(R.id.examination_list_rv)
	RecyclerView recyclerView;
	@InjectView(R.id.examination_filterstatus)
	FilterStatusView filterStatusView;
	ExamAdapter examAdapter;
	List<ExaminationIndex> examList;
	Filtersetting filtersetting;
	private RecyclerView.LayoutManager layoutManager;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts with a default filter so getFilterSettings and the filter button have a value
		// before the user picks one.
		filtersetting = new Filtersetting();
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_main_exam, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True for the account item, which is handled here; every other item goes to the
		// superclass.
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.menu_account_info:
				Intent intent = new Intent(getActivity(), AccountActivity.class);
				startActivity(intent);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_examination_list, container, false);
		// Views must be injected before setUpViews, which uses recyclerView.
		ButterKnife.inject(this, view);
		setUpViews();
		return view;
	}

	@Override
	public void onResume() {
		Timber.i("exam list on start");
		super.onResume();
		// onResume runs again after the filter screen closes, after its result has arrived in
		// onActivityResult (onStart runs before that), so the filter chosen there is shown
		// and applied to the reload here.
		filterStatusView.setViewParameter(filtersetting);
		loadExam();
	}

	private void setUpViews() {
		setIsListView(recyclerView);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(getActivity());

		recyclerView.setLayoutManager(layoutManager);

		// The adapter starts on this empty list; each later load builds a new list and passes it
		// in through updateList.
		examList = new ArrayList<>();

		examAdapter = new ExamAdapter(examList, this, getActivity());
		recyclerView.setAdapter(examAdapter);


		// only allow swipe-to-refresh while the list is scrolled to the top
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// The top of the first visible child is negative once the list is scrolled down,
				// which disables pull-to-refresh. For example, a top of -40 disables it and a top
				// of 0 enables it, and an empty list counts as 0.
				int topRowVerticalPosition =
						(recyclerView == null || recyclerView.getChildCount() == 0) ?
								0 : recyclerView.getChildAt(0).getTop();
				swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
			}
		});
	}


	private void loadExam() {
		UserAccountManager userAccountManager = ((BasicActivity) getActivity()).userAccountManager;
		// No request is sent unless isLogin() is positive.
		if (userAccountManager.isLogin() > 0) {
			// The group and the filter options become the request. The reply arrives in success or
			// failure on this fragment.
			RESTAPI.createService(ExpertEndpoint.class, userAccountManager)
					.getExaminationsOfGroup(userAccountManager.getGroup(), getFilterSettings(), this);
		}
	}


	/**
	 * Builds the query options from the filter. From and to are added only when non-empty, so both
	 * must not be null. Their dates are rewritten from the dd.MM.yyyy pattern into
	 * yyyy-MM-dd'T'HH:mm:ss. Status is added only when above 0. A null filter gives an empty map.
	 */
	private Map<String, String> getFilterSettings() {
		Map<String, String> options = new HashMap<String, String>();
		if (filtersetting != null) {
			if (!filtersetting.from.isEmpty()) {
				options.put("From", DateUtil.convertDate(filtersetting.from, "dd.MM.yyyy", "yyyy-MM-dd'T'HH:mm:ss"));
			}
			if (!filtersetting.to.isEmpty()) {
				options.put("to", DateUtil.convertDate(filtersetting.to, "dd.MM.yyyy", "yyyy-MM-dd'T'HH:mm:ss"));
			}
			if (filtersetting.status > 0) {
				options.put("status", String.valueOf(filtersetting.status));
			}
		}
		return options;
	}

	/**
	 * Replaces examList with four fixed entries whose dates lie -3, 0, 2 and 5 days from today.
	 */
	private void getExams() {
		examList = new ArrayList<>();
		examList.add(new ExaminationIndex(5328, DateUtil.getDateWithOffset(Calendar.DAY_OF_MONTH, -3), "Peter Beispiel", Examination.STATUS_DONE, "CC+TP"));
		examList.add(new ExaminationIndex(5437, DateUtil.getDateWithOffset(Calendar.DAY_OF_MONTH, 0), "Jonas Beispiel", Examination.STATUS_INPROGRESS, "CC+TP, BBS, HRI-Schlaf"));
		examList.add(new ExaminationIndex(5438, DateUtil.getDateWithOffset(Calendar.DAY_OF_MONTH, 2), "Peter Muster", Examination.STATUS_DONE, "BBS"));
		examList.add(new ExaminationIndex(5439, DateUtil.getDateWithOffset(Calendar.DAY_OF_MONTH, 5), "Lukas Beispiel", Examination.STATUS_DONE, "CC+TP, BBS"));
	}

	@Override
	public void examinationSelected(ExaminationIndex examinationIndex, int position) {
		Intent intent = new Intent(getActivity(), ExaminationDetailActivity.class);
		intent.putExtra(ExaminationDetailActivity.KEY_EXAMINATION, examinationIndex);
		startActivity(intent);
	}

	@OnClick(R.id.examination_list_btn_filter)
	public void filter(View v) {
		Intent intent = new Intent(getActivity(), FilterExaminationActivity.class);
		intent.putExtra(FilterExaminationActivity.FILTER_KEY, filtersetting);
		// Started from the fragment, so the result returns to this fragment's onActivityResult
		// with FILTER_REQUEST.
		startActivityForResult(intent, FILTER_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any other result, such as a cancel, keeps the previous filter. data is read only on
		// RESULT_OK.
		if ((requestCode == FILTER_REQUEST) && (resultCode == Activity.RESULT_OK)) {
			filtersetting = (Filtersetting) data.getSerializableExtra(FilterExaminationActivity.FILTER_KEY);
		}
	}


	@Override
	public void onRefresh() {
		// Pull-to-refresh reuses the same load with the current filter.
		loadExam();
	}

	@Override
	public void success(List<Examination> examinations, Response response) {
		// The refresh indicator stops before any check, so it also stops when the response is
		// ignored.
		stopRefresh(false);
		// A detached fragment has no activity, so a late reply changes nothing.
		if (response.getStatus() == 200 && getActivity() != null) {
			if (examinations != null && examinations.size() > 0) {
				recyclerView.setAdapter(examAdapter);
				examList = new ArrayList<>();
				for (Examination e : examinations) {
					// Each Examination is converted to an ExaminationIndex with the activity's
					// base context.
					examList.add(new ExaminationIndex(e, getActivity().getBaseContext()));
				}
				sortExaminations(examList);
				examAdapter.updateList(examList);
			} else {
				// For a null or empty reply, the empty status is set and the adapter's previous
				// items are not cleared here.
				setStatus(EmptyListAdapter.STATUS_EMPTY);
			}
		}

	}

	@Override
	public void failure(RetrofitError error) {

		Timber.e("Got Exams for Group failed %s", error.getLocalizedMessage());
		// true marks this stop as a failure; success passes false.
		stopRefresh(true);
		RESTAPI.checkIfNetworkError(error, getActivity());
	}

	/**
	 * Sorts in place, newest first, by the start time date_ts, e.g. 05.03.2015 before 28.02.2015.
	 */
	public static void sortExaminations(List<ExaminationIndex> examinationIndexList) {
		Collections.sort(examinationIndexList, new Comparator<ExaminationIndex>() {
			@Override
			public int compare(ExaminationIndex p1, ExaminationIndex p2) {
				// Comparing p2 with p1 reverses the natural order. Long.compareTo avoids the
				// overflow that subtracting two timestamps could cause.
				return Long.valueOf(p2.date_ts).compareTo(p1.date_ts);
			}
		});
	}
}
