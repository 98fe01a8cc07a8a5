/*
 * Drives the page that finds which recording on the connected device fits the current examination.
 * When the page becomes visible while connected, it registers for record-info and mode callbacks
 * and switches the device to communication mode. newMode then starts a fresh list and requests
 * record info from index 0, and each newRecordInfo call adds one entry until an entry with a
 * negative index, or a missing list, ends the stream. checkRecordList then picks the first entry
 * matching the examination's id and time window, or shows why none fits along with the manual and
 * skip buttons. A chosen record, automatic or from the picker, is stored on the host activity and
 * the pager moves on.
 */
package at.galvozo.galvozo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.service.CCService;
import at.galvozo.galvozo.ui.picker.RecordPicker;
import at.galvozo.galvozo.util.ExamManager;
import at.galvozo.galvozo.util.btpackage.RecordInfoPackage;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CheckRecordsFragment extends Fragment implements BluetoothActivity.OnNewRecordInfoListener, RecordPicker.OnRecordSelected,BluetoothActivity.OnModeChangedListener {

    @InjectView(R.id.check_records_progresswheel) ProgressBarCircularIndeterminate progressWheel;
    @InjectView(R.id.check_records_btn_manuel) Button btn_manuel;
    @InjectView(R.id.check_records_btn_skip) Button btn_skip;
    @InjectView(R.id.check_records_tv_status) TextView tv_status;
    @InjectView(R.id.check_records_tv_records_found) TextView tv_records_found;
    @InjectView(R.id.check_records_tv_info) TextView tv_info;

    /**
     * Null until newMode sees communication mode; newRecordInfo treats a null list as the end of
     * the stream, so an info arriving before that ends the search with the no-record message.
     */
    List<RecordInfoPackage> recordInfoPackageList;
    ConnectCCFragment.OnNextPageListener onNextPageListener;
    ExamManager examManager;

    /**
     * The listener is kept in a field, not in the arguments bundle, so a fragment the system
     * re-creates through the no-argument constructor takes the host activity, which is the
     * listener.
     */
    public static CheckRecordsFragment getInstance(ConnectCCFragment.OnNextPageListener onNextPageListener) {
        CheckRecordsFragment checkRecordsFragment = new CheckRecordsFragment();
        checkRecordsFragment.onNextPageListener = onNextPageListener;
        return checkRecordsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Supplies the examination id, start time and duration that chechRecord compares each
        // record against.
        examManager = new ExamManager(getActivity().getBaseContext());
        if (onNextPageListener == null)
            onNextPageListener = (ConnectCCFragment.OnNextPageListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_check_records_cc, container, false);
        ButterKnife.inject(this, v);
        setUpViews();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Timber.i("setUserVisibleHint %s", isVisibleToUser);
        // startConnection touches the injected views, so this branch needs onCreateView to have
        // run before the page is shown.
        if (isVisibleToUser) {
            // Without a connection there is nothing to read, so the page is passed over at once.
            if (((BluetoothActivity) getActivity()).isConnected()) {
                ((BluetoothActivity) getActivity()).setOnNewRecordInfoListener(this);
                ((BluetoothActivity) getActivity()).setOnModeChangedListener(this);
                startConnection();
                // mode 2: read the record infos from the device
                ((BluetoothActivity) getActivity()).bt_cc_events.setMode(CCService.MODE_KOMMUNIKATION);

            } else {
                onNextPageListener.nextPage();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ((BluetoothActivity) getActivity()).setOnConnectionListern(null);
    }

    private void setUpViews(){
        tv_info.setText(R.string.info_checking_records);
    }

    private void startConnection(){
        btn_manuel.setVisibility(View.INVISIBLE);
        btn_skip.setVisibility(View.INVISIBLE);

        progressWheel.setVisibility(View.VISIBLE);

        tv_status.setVisibility(View.GONE);
    }

    private void successfullConnection() {

        stopProgress();
        tv_status.setText(R.string.info_connection_cc_success);

        //wait for a sec then swipe layout
        progressWheel.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the page change when the fragment was detached during the delay, since the
                // casts below would otherwise act on a null activity.
                if (getActivity() != null) {
                    onNextPageListener.nextPage();
                    ((BluetoothActivity) getActivity()).bt_cc_events.setMode(CCService.MODE_MONITOR);
                }
            }
        },1000);
    }

    private void failedConnection() {
        stopProgress();
        tv_status.setText(R.string.info_connection_cc_failed);
    }

    /**
     * Switches from the waiting state to the result state: hides the count and the wheel, and
     * shows the status line and both buttons so the user can pick manually or skip.
     */
    private void stopProgress(){
        tv_records_found.setVisibility(View.GONE);
        progressWheel.setVisibility(View.GONE);
        tv_status.setVisibility(View.VISIBLE);

        btn_manuel.setVisibility(View.VISIBLE);
        btn_skip.setVisibility(View.VISIBLE);
    }


    @OnClick(R.id.check_records_btn_manuel)
    public void selectRecord(View view){
        // Passes the collected list, which is still null if communication mode has not been
        // reported yet.
        RecordPicker.newInstance(this,recordInfoPackageList)
                .show(getActivity().getSupportFragmentManager(),"RecordPicker");
    }

    @Override
    public void newRecordInfo(RecordInfoPackage recordInfoPackage) {
        // An index of -1 or lower marks the end of the device's list. For example, infos with
        // index 0, 1 and then -1 add two entries and then evaluate them.
        if (recordInfoPackageList != null && recordInfoPackage.index > -1) {
            recordInfoPackage.setTimeInfo();
            recordInfoPackageList.add(recordInfoPackage);
            // The plural format string is used only from two entries up; the first entry shows the
            // singular text instead.
            if(recordInfoPackageList.size()>1)
                tv_records_found.setText(String.format(getActivity().getString(R.string.number_records_found), recordInfoPackageList.size()));
            else
                tv_records_found.setText(getString(R.string.one_records_found));
        } else {
            Timber.i("Got all records");
            checkRecordList();
        }
    }

    private void checkRecordList(){
       // The first fitting record wins and is selected without the picker. A null or empty list
       // gets the no-record text rather than the no-fitting-record text.
       if(recordInfoPackageList != null && recordInfoPackageList.size()>0){
           for(RecordInfoPackage recordInfoPackage : recordInfoPackageList){
               if (chechRecord(recordInfoPackage)) {
                   onRecordSelected(recordInfoPackage);
                   return;
               }
           }
           stopProgress();
           tv_status.setText(R.string.info_no_fitting_record_found);
       }else {
           stopProgress();
           tv_status.setText(getActivity().getString(R.string.no_record_on_cc));
       }
    }

    private boolean chechRecord(RecordInfoPackage recordInfoPackage){
        // The window ends at the start time plus the duration in seconds times 1000. For example,
        // a start of 1,000,000 and a 600 s examination give 1,000,000 to 1,600,000. checkTimes
        // decides how the record's times must relate to that window.
        return recordInfoPackage.patientName.equals(examManager.examination.internal_id) &&
                recordInfoPackage.checkTimes(examManager.starttime, examManager.starttime + examManager.examination.getDurationInSec() * 1000);
    }

    /**
     * Reached both from checkRecordList and from RecordPicker; the host activity must be an
     * ExaminationOverviewActivity, where the choice is stored.
     */
    @Override
    public void onRecordSelected(RecordInfoPackage recordInfoPackage) {
        ((ExaminationOverviewActivity) getActivity()).selectedRecord = recordInfoPackage;
        onNextPageListener.nextPage();
    }


    @Override
    public void newMode(byte mode) {
        // Other modes are ignored. Entering communication mode discards entries from any earlier
        // pass and asks for the record at index 0.
        if (mode == CCService.MODE_KOMMUNIKATION) {
            recordInfoPackageList = new ArrayList<>();
            ((BluetoothActivity) getActivity()).bt_cc_events.requestRecordInfo((short) 0);
        }

    }
}
