/*
 * Shows the activity protocol of the current exam in a RecyclerView, spanning from the exam start
 * to that start plus the examination's duration in hours. Entries are read from
 * ProtokollEntryDataSource on each resume. On pause they are either written back as the adapter's
 * full list or deleted when the exam was stopped, and these database jobs are posted to a shared
 * Handler. The adapter reports edits back through the listener methods, and each edit offers an
 * undo snackbar.
 */
package at.galvozo.galvozo.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.adapter.ProtokollAdapter;
import at.galvozo.galvozo.db.ProtokollEntryDataSource;
import at.galvozo.galvozo.model.ProtokollEntry;
import at.galvozo.galvozo.ui.picker.StopExamDialog;
import at.galvozo.galvozo.util.DateUtil;
import at.galvozo.galvozo.util.ExamManager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gc.materialdesign.widgets.SnackBar;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityProtokollFragment extends Fragment implements ProtokollAdapter.OnProtokollListener, StopExamDialog.OnExamStoppedListsner {

    @InjectView(R.id.protokoll_rv)
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    @InjectView(R.id.protokoll_tv_start)
    TextView tv_starttime;

    ProtokollAdapter protokollAdapter;

    /**
     * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000.
     */
    public static final long ONEHOUR = 1000 * 60 * 60;

    long starttime;
    long maxTime;

    /**
     * Set by examStopped. Once true, the next pause deletes the stored protocol instead of saving
     * it.
     */
    boolean canceled;

    boolean shoudlSave = true;

    /**
     * True only for getInstanceEdit. In that mode the fragment does not register with
     * ExaminationActivity, so its host need not be one.
     */
    boolean isInEdit = false;

    ProtokollEntryDataSource protokollEntryDataSource;
    List<ProtokollEntry> protokollEntries;

    /**
     * Static, so every instance posts to the same Handler. Posted jobs run later on its looper,
     * not inside onResume or onPause.
     */
    static Handler mHandel = new Handler();
    SnackBar snackbar;

    ExamManager examManager;

    public static ActivityProtokollFragment getInstance() {
        return new ActivityProtokollFragment();
    }

    public static ActivityProtokollFragment getInstanceEdit() {
        ActivityProtokollFragment aprotokollFragment = new ActivityProtokollFragment();
        aprotokollFragment.isInEdit = true;
        return aprotokollFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        canceled = false;
        examManager = new ExamManager(getActivity());
        starttime = examManager.starttime;
        // For a start of 08:00 and a duration of 24, maxTime is 08:00 the next day.
        maxTime = DateUtil.getDateTSWithOffset(Calendar.HOUR_OF_DAY, examManager.examination.getDuration(), starttime);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_aktivity_protokoll, container, false);
        ButterKnife.inject(this, v);
        protokollEntryDataSource = ProtokollEntryDataSource.getInstance(getActivity().getBaseContext());
        setUpViews();
        return v;
    }

    private void setUpViews() {

        tv_starttime.setText(DateUtil.getDateString(starttime, "dd.MM.yyyy"));

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter receives the time range and the host cast to BasicActivity, so any host must
        // extend it.
        protokollAdapter = new ProtokollAdapter(starttime, maxTime, (BasicActivity) getActivity(), this);
        recyclerView.setAdapter(protokollAdapter);

        if(!isInEdit){
            ((ExaminationActivity) getActivity()).setOnExamStoppedListsner(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandel.post(getProtokoll);
    }

    @Override
    public void onPause() {
        super.onPause();
        // canceled takes precedence over shoudlSave: a stopped exam is deleted even when saving
        // was turned off.
        if (!canceled) {
            if (shoudlSave) {
                mHandel.post(saveProtokol);
            }
        } else {
            mHandel.post(deleteProtokol);
        }
    }

    Runnable getProtokoll = new Runnable() {
        @Override
        public void run() {
            // The list is reset first, and on SQLException the adapter keeps its old content.
            // close always runs in finally.
            protokollEntries = new ArrayList<>();
            try {
                protokollEntryDataSource.open();
                protokollEntries = protokollEntryDataSource.getAllProtokollEntry();
                protokollAdapter.updateList(protokollEntries);
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                protokollEntryDataSource.close();
            }
        }
    };



    @Override
    public void newActivty() {
        if(recyclerView.getAdapter() != null) {
            // Scrolls to the last row so a newly added activity is visible.
            recyclerView.scrollToPosition(protokollAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void protokollChanged() {
        // Any earlier snackbar is dismissed so only the latest change is offered for undo, and the
        // undo itself is done by the adapter.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // getActivity is null once the fragment is detached, and the snackbar needs it.
        if(getActivity() != null) {
            snackbar = new SnackBar(getActivity(), "Letzte Änderung rückgängig machen? ", "ja", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    protokollAdapter.undo();
                }
            });
            snackbar.setDismissTimer(6000);
            snackbar.show();
        }
    }

    public void setShoudlSave(boolean shoudlSave) {
        this.shoudlSave = shoudlSave;
    }


    Runnable saveProtokol = new Runnable() {
        @Override
        public void run() {
            try {
                protokollEntryDataSource.open();
                // Stored entries are replaced, not merged: all rows are deleted before the
                // adapter's current list is saved.
                protokollEntryDataSource.deleteAllProtokollEntry();
                protokollEntryDataSource.saveProtokollEntries(protokollAdapter.getProtokollEntries());
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                protokollEntryDataSource.close();
            }
        }
    };

    Runnable deleteProtokol = new Runnable() {
        @Override
        public void run() {
            try {
                protokollEntryDataSource.open();
                protokollEntryDataSource.deleteAllProtokollEntry();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                protokollEntryDataSource.close();
            }
        }
    };

    @Override
    public void examStopped() {
        canceled = true;
    }
}
