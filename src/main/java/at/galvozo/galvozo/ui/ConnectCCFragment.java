/*
 * Drives the page that connects to the device. After inflation it asks the host BluetoothActivity
 * to reconnect and shows the progress wheel, and the activity reports the outcome through
 * connectionStatus. Success puts the device in monitor mode, turns ECG on or off as flagged, then
 * advances the pager after a second; failure shows the retry and skip buttons. The fragment
 * listens for the outcome while started, registering in onStart when not yet connected or in
 * retryconnection, and clearing the listener in onStop.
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

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import timber.log.Timber;

public class ConnectCCFragment extends Fragment implements BluetoothActivity.OnConnectionListern {

    @InjectView(R.id.connect_progresswheel) ProgressBarCircularIndeterminate progressWheel;
    @InjectView(R.id.connect_cc_btn_retry) Button btn_retry;
    @InjectView(R.id.connect_cc_btn_skip) Button btn_skip;
    @InjectView(R.id.connect_tv_status) TextView tv_status;
    @InjectView(R.id.connect_tv_info) TextView tv_info;

    private static final String KEY_ECG = "at.galvozo.galvozo.ui.ConnectCCFragment.KEY_ECG";
    OnNextPageListener onNextPageListener;
    boolean enableECG = false;

    /**
     * The flag is also kept in the arguments, and a page the system re-creates takes the host
     * activity, which is the listener, as the other pages do.
     */
    public static ConnectCCFragment getInstance(OnNextPageListener onNextPageListener, boolean enableECG) {
        ConnectCCFragment connectCCFragment = new ConnectCCFragment();
        connectCCFragment.onNextPageListener = onNextPageListener;
        connectCCFragment.enableECG = enableECG;
        Bundle arguments = new Bundle();
        arguments.putBoolean(KEY_ECG, enableECG);
        connectCCFragment.setArguments(arguments);
        return connectCCFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_connect_cc, container, false);
        ButterKnife.inject(this, v);
        // getArguments must be non-null here, so the fragment has to be created through
        // getInstance; this also restores the flag after the system re-creates the page.
        enableECG = getArguments().getBoolean(KEY_ECG);
        if (onNextPageListener == null)
            onNextPageListener = (OnNextPageListener) getActivity();
        setUpViews();
        return v;
    }


    @Override
    public void onStart() {
        super.onStart();
        // When already connected there is no outcome to wait for; setUserVisibleHint reports
        // success directly instead.
        if (!((BluetoothActivity) getActivity()).isConnected()) {
            ((BluetoothActivity) getActivity()).setOnConnectionListern(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Timber.i("setUserVisibleHint %s", isVisibleToUser);
        if (isVisibleToUser) {
            // The hint can arrive before the view exists or after detachment, so the activity and
            // tv_status are checked before any view is touched.
            if (getActivity() != null && ((BluetoothActivity) getActivity()).isConnected() && tv_status != null) {
                successfullConnection();
            } else if (getActivity() != null && tv_status != null) {
                retryconnection(null);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ((BluetoothActivity) getActivity()).setOnConnectionListern(null);
    }


    /**
     * nextPage moves the pager forward; CheckRecordsFragment uses the same callback.
     */
    public static interface OnNextPageListener {
        public void nextPage();
    }

    private void setUpViews(){
        // The reconnect runs from the view's message queue, so it happens after onCreateView has
        // returned rather than during inflation.
        progressWheel.post(new Runnable() {
            @Override
            public void run() {
                ((BluetoothActivity) getActivity()).reconnect();
                startConnection();
            }
        });
        // info_connect_cc is a format string whose placeholder takes the device name.
        tv_info.setText(String.format(getString(R.string.info_connect_cc),((BluetoothActivity) getActivity()).getDevicename()));
    }

    private void startConnection(){
        btn_retry.setVisibility(View.INVISIBLE);
        btn_skip.setVisibility(View.INVISIBLE);

        progressWheel.setVisibility(View.VISIBLE);

        tv_status.setVisibility(View.GONE);
    }

    private void successfullConnection() {

        stopProgress();
        tv_status.setText(R.string.info_connection_cc_success);
        ((BluetoothActivity) getActivity()).bt_cc_events.setMode(CCService.MODE_MONITOR);
        ((BluetoothActivity) getActivity()).bt_cc_events.setECG(enableECG);

        //wait for a sec then swipe layout
        progressWheel.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the delay, and nextPage is skipped
                // then.
                if (getActivity() != null) {
                    onNextPageListener.nextPage();
                }
            }
        },1000);
    }

    private void failedConnection() {
        stopProgress();
        tv_status.setText(R.string.info_connection_cc_failed);

        // Only failure brings the buttons back, so after success they stay hidden while the page
        // advances.
        btn_retry.setVisibility(View.VISIBLE);
        btn_skip.setVisibility(View.VISIBLE);
    }

    private void stopProgress(){
        // Leaves the views alone when they are not bound, for example after reset.
        if(progressWheel != null) {
            progressWheel.setVisibility(View.GONE);
            tv_status.setVisibility(View.VISIBLE);
        }
    }


    @OnClick(R.id.connect_cc_btn_retry)
    public void retryconnection(View view){
        // Listens from here on, also when the page started while still connected.
        ((BluetoothActivity) getActivity()).setOnConnectionListern(this);
        ((BluetoothActivity) getActivity()).reconnect();
        startConnection();
    }

    @Override
    public void connectionStatus(boolean conncecionSuccessfull) {
        // Called by the activity with the outcome of a reconnect.
        if (conncecionSuccessfull) {
            successfullConnection();
        } else {
            failedConnection();
        }
    }
}
