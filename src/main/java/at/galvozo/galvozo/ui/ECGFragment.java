/*
 * Shows heart rate and a live ECG trace fed by the hosting activity. That activity must be a
 * BluetoothActivity and, when the start-examination button is shown, also a MountCCActivity,
 * because every call to it goes through a cast. Becoming visible or resuming asks the activity to
 * reconnect, which hides the chart and shows a progress wheel. The activity answers through
 * connectionStatus, which either restores the chart or shows the retry button. Heart-rate
 * callbacks animate the number unless the rate is flagged as exceeding, in which case a warning
 * icon takes its place.
 */
package at.galvozo.galvozo.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.util.ecg.HeartRateUtil;
import at.galvozo.galvozo.view.ECGChart;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import timber.log.Timber;

public class ECGFragment extends Fragment implements HeartRateUtil.HeartRateListener, BluetoothActivity.OnConnectionListern,
        BluetoothActivity.OnExamReadyListener, MountCCActivity.OnLoadingReadyListener {

    /**
     * Set only through getInstance, before any view exists. setUpViews reads it to show the button
     * and to register the exam callbacks.
     */
    boolean showStartExamination;
    /**
     * Mirrors the last setUserVisibleHint value. successfullConnection and onResume use it so that
     * a page that is not visible neither draws nor reconnects.
     */
    boolean isVisibleToUser;
    /**
     * While true, onHeartRateChange ignores new values, so the warning icon stays in place of the
     * number.
     */
    boolean exceeding;
    /**
     * Static, so one Handler is shared by all instances; it posts the delayed connection check in
     * onResume.
     */
    private static final Handler mHandler = new Handler();

    @InjectView(R.id.ecg_tv_bpm)
    TextView tv_heartrate;

    @InjectView(R.id.ecg_ecgview)
    ECGChart ecg_chart;

    @InjectView(R.id.ecg_iv_warning)
    ImageView iv_warning;

    @InjectView(R.id.ecg_progresswheel)
    ProgressBarCircularIndeterminate progressWheel;

    @InjectView(R.id.ecg_btn_start_examination_progress)
    ProgressBarCircularIndeterminate progress_circel;

    @InjectView(R.id.ecg_ll_connection)
    LinearLayout ll_connection;

    @InjectView(R.id.ecg_btn_retry)
    Button btn_retry;

    @InjectView(R.id.ecg_btn_start_examination)
    Button btn_start_examination;

    /**
     * Loaded in setUpViews and restarted by runAnimtion for every heart-rate value.
     */
    Animation anim_pumping;

    /**
     * The fragment is configured through fields rather than arguments, so showStartExamination has
     * to be chosen here.
     */
    public static ECGFragment getInstance(boolean showStartExamination) {
        ECGFragment ecgFragment = new ECGFragment();
        ecgFragment.showStartExamination = showStartExamination;
        ecgFragment.exceeding = false;
        return ecgFragment;
    }


    /**
     * This can be called before onCreateView, so ecg_chart may still be null; the null checks
     * cover that case. It can even come before the page is attached; then onResume checks the
     * connection. A hidden page stops chart updates, and a visible page either reconnects or
     * hands its chart back to the activity.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Timber.i("setUserVisibleHint %s", isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser && getActivity() != null) {
            if (!((BluetoothActivity) getActivity()).isConnected())
                startConnection();
            else if (ecg_chart != null) {
                ((BluetoothActivity) getActivity()).setECG(ecg_chart);
                ecg_chart.shouldUpdate(true);
            }
        } else {
            if (ecg_chart != null)
                ecg_chart.shouldUpdate(false);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        ((BluetoothActivity) getActivity()).setOnConnectionListern(this);
        // The connection check runs 500 ms after resume, not at resume time, and only if the page
        // was already visible and is still attached then.
        if (isVisibleToUser)
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && !((BluetoothActivity) getActivity()).isConnected())
                        startConnection();
                }
            }, 500);
        Timber.i("onResume ");
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onResume, so connectionStatus is only
        // delivered while the fragment is resumed.
        super.onPause();
        ((BluetoothActivity) getActivity()).setOnConnectionListern(null);
        Timber.i("onPause ");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ecg, container, false);
        // Fields must be injected before setUpViews, which touches every view.
        ButterKnife.inject(this, v);
        setUpViews();
        return v;
    }

    private void setUpViews() {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        btn_start_examination.setVisibility(showStartExamination ? View.VISIBLE : View.INVISIBLE);
        anim_pumping = AnimationUtils.loadAnimation(getActivity(), R.anim.pumping_heart);
        ((BluetoothActivity) getActivity()).setECG(ecg_chart);
        ((BluetoothActivity) getActivity()).setHeartRateListener(this);
        // Starts in the connected look: the wheel and retry button are hidden and the chart is
        // shown.
        stopProgress(true);
        // Exam and loading callbacks are registered only for the variant that shows the button,
        // and only that variant casts the activity to MountCCActivity here.
        if (showStartExamination) {
            ((BluetoothActivity) getActivity()).setOnExamReadyListener(this);
            ((MountCCActivity) getActivity()).setOnLoadingReadyListener(this);
        }
    }

    @Override
    public void onHeartRateChange(int heartrate) {
        // Example: a rate of 72 while not exceeding puts "72" in the text and restarts the pulse
        // animation. While exceeding, the value is dropped.
        if (!exceeding)
            runAnimtion(heartrate);
    }

    @Override
    public void onHeartRateExceeding(boolean exceeding) {
        this.exceeding = exceeding;
        // The pulse is cleared before the text is hidden, so the animation stops along with it.
        if (exceeding)
            tv_heartrate.clearAnimation();
        iv_warning.setVisibility(exceeding ? View.VISIBLE : View.INVISIBLE);
        tv_heartrate.setVisibility(!exceeding ? View.VISIBLE : View.INVISIBLE);

    }

    private void runAnimtion(int heartrate) {
        // Resetting and clearing first makes the pulse restart from the beginning for each value,
        // even if the previous pulse is still running.
        anim_pumping.reset();
        tv_heartrate.clearAnimation();
        tv_heartrate.setText(String.valueOf(heartrate));
        tv_heartrate.startAnimation(anim_pumping);
    }

    @Override
    public void connectionStatus(boolean conncecionSuccessfull) {
        if (conncecionSuccessfull)
            successfullConnection();
        else
            failedConnection();
    }

    /**
     * The wheel stays up until connectionStatus arrives and stopProgress hides it.
     */
    private void startConnection() {
        ((BluetoothActivity) getActivity()).reconnect();
        if (ecg_chart != null) {
            ecg_chart.setVisibility(View.GONE);
        }
        if (progressWheel != null) {
            progressWheel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With success true, the chart is shown and retry is hidden; with false, the chart is hidden
     * and retry is shown. The wheel is hidden in both cases. Null checks let this run before views
     * are injected.
     */
    private void stopProgress(boolean success) {
        if (progressWheel != null) {
            progressWheel.setVisibility(View.GONE);
        }
        if (btn_retry != null) {
            btn_retry.setVisibility(success ? View.GONE : View.VISIBLE);
        }
        if (ecg_chart != null) {
            ecg_chart.setVisibility(!success ? View.GONE : View.VISIBLE);
        }
    }

    private void successfullConnection() {
        stopProgress(true);
        // The chart is handed to the activity again but only draws if the page is visible. A
        // connection that completes while the page is hidden therefore leaves the chart idle.
        if (ecg_chart != null) {
            ((BluetoothActivity) getActivity()).bt_cc_events.setECG(true);
            ((BluetoothActivity) getActivity()).setECG(ecg_chart);
            ecg_chart.shouldUpdate(isVisibleToUser);
        }
    }

    private void failedConnection() {
        // Resets the displayed rate to 0, so no stale value remains after a failed connection.
        tv_heartrate.setText("0");
        stopProgress(false);
    }

    @OnClick(R.id.ecg_btn_retry)
    public void retry() {
        startConnection();
    }

    @OnClick(R.id.ecg_btn_start_examination)
    public void startExamination(View view) {
        // The spinner replaces the button until finishedLoading calls stopLoading. The activity's
        // checkMode decides what follows.
        startLoading();
        ((MountCCActivity) getActivity()).checkMode();

    }

    private void startLoading() {
        progress_circel.setVisibility(View.VISIBLE);
        btn_start_examination.setVisibility(View.GONE);
    }

    private void stopLoading() {
        progress_circel.setVisibility(View.GONE);
        btn_start_examination.setVisibility(View.VISIBLE);

    }

    @Override
    public void onExamReady(boolean ready) {
        Timber.i("On exam ready %s", ready);
        // A false result is only logged, and the spinner is left for finishedLoading to remove.
        if (ready)
            ((MountCCActivity) getActivity()).startExamination(null);
    }

    @Override
    public void finishedLoading() {
        stopLoading();
    }
}
