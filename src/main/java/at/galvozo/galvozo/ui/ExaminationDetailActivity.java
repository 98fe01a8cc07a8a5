/*
 * Shows one examination fetched from the server. onCreate reads an ExaminationIndex from the
 * intent and finishes if there is none. Otherwise it titles the toolbar with the index name,
 * attaches an empty ExaminationDetailFragment and requests the examination by id. The success
 * callback hands the examination to the fragment and retitles the toolbar with its internal_id.
 */
package at.galvozo.galvozo.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.api.RESTAPI;
import at.galvozo.galvozo.api.enpoint.ExpertEndpoint;
import at.galvozo.galvozo.model.Examination;
import at.galvozo.galvozo.model.ExaminationIndex;

import butterknife.ButterKnife;
import butterknife.InjectView;

import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class ExaminationDetailActivity extends BasicActivity implements retrofit.Callback<Examination> {


    ExaminationIndex examinationIndex;

    ExaminationDetailFragment examinationDetailFragment;
    /**
     * Intent extra key under which callers pass the ExaminationIndex parcel.
     */
    public static final String KEY_EXAMINATION = " at.galvozo.galvozo.ui.ExaminationDetailActivity.KEY_EXAMINATION";

    @InjectView(R.id.exam_detail_toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_detail);
        ButterKnife.inject(this);
        enableTint((ViewGroup) toolbar.getParent());

        // Without an index the activity finishes, and neither view setup nor loading runs.
        examinationIndex = getIntent().getParcelableExtra(KEY_EXAMINATION);
        if (examinationIndex == null) {
            finish();
        } else {
            setUpViews();
            loadExam(examinationIndex.id);
        }

    }

    private void setUpViews() {

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        getSupportActionBar().setTitle(examinationIndex.name);

        // attach a new detail fragment
        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        examinationDetailFragment = new ExaminationDetailFragment();
        fragmentTransaction.replace(R.id.exam_detail_fl, examinationDetailFragment);
        // The transaction goes on the back stack, but onBackPressed finishes the activity directly
        // instead of popping it.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retSuper = true;
        switch (item.getItemId()) {

            // The toolbar's back arrow behaves like the back key and finishes the activity.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                retSuper = super.onOptionsItemSelected(item);
                break;
        }
        return retSuper;

    }


    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * load the examination from the server
     *
     * @param id of the examination
     */
    private void loadExam(int id) {
        // The endpoint is created with the account manager inherited from BasicActivity; retrofit
        // reports back through success or failure on this activity.
        ExpertEndpoint expertEndpoint = RESTAPI.createService(ExpertEndpoint.class, userAccountManager);
        expertEndpoint.getExamination(id, this);
    }

    @Override
    public void success(Examination examination, Response response) {
        Timber.i("Got Examination");
        // Only a 200 response with a non-null body updates the fragment and title; any other
        // response leaves the index name as the title.
        if (response.getStatus() == 200) {
            if (examination != null) {
                examinationDetailFragment.setExamination(examination);
                getSupportActionBar().setTitle(examination.internal_id);
            }
        }

    }

    @Override
    public void failure(RetrofitError error) {
        // The fragment gets no examination and the title stays the index name; a missing network
        // is shown, and a 401 leads to the login.
        Timber.i("Got Examination failed %s", error.getLocalizedMessage());
        RESTAPI.checkIfNetworkError(error, this);


    }
}
