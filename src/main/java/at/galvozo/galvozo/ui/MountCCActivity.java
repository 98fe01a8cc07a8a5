/*
 * Hosts the device-mounting steps of an examination as pages that cannot be swiped, and then
 * starts the examination. It reads the Examination from the launching intent and moves between
 * pages only through nextPage and previousPage. It talks to the device through inherited Bluetooth
 * fields. There are two start paths: startExamination records the start and stops Bluetooth, after
 * which serviceClosed opens ExaminationActivity; or checkMode asks the device for its mode, and
 * newMode either sends the start command or, if the device is already recording, shows a dialog
 * whose answer arrives in continueExamination.
 */
package at.galvozo.galvozo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.adapter.MountViewPagerAdapter;
import at.galvozo.galvozo.model.Examination;
import at.galvozo.galvozo.service.CCService;
import at.galvozo.galvozo.ui.picker.WrongCCModeDialog;
import at.galvozo.galvozo.util.DateUtil;
import at.galvozo.galvozo.util.ExamManager;
import at.galvozo.galvozo.view.ControlledViewPager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import timber.log.Timber;

public class MountCCActivity extends BluetoothActivity implements BluetoothActivity.OnServiceClosedListener, ConnectCCFragment.OnNextPageListener, BluetoothActivity.OnModeChangedListener, WrongCCModeDialog.OnWrongCCListener {

    @InjectView(R.id.mount_cc_toolbar)
    Toolbar toolbar;

    @InjectView(R.id.mount_cc_viewpager)
    ControlledViewPager pager;

    MountViewPagerAdapter mountViewPagerAdapter;
    OnLoadingReadyListener onLoadingReadyListener;
    /**
     * Set only by checkMode and cleared by the first newMode callback after it, so each mode
     * request reaches the decision in newMode once.
     */
    boolean checkMode = false;
    ExamManager examManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mount_cc);
        ButterKnife.inject(this);
        enableTint((ViewGroup) toolbar.getParent());

        setUpViews();

        Intent intent = getIntent();

        examManager = new ExamManager(getBaseContext());

        // Without the examination extra the activity finishes, since every start path below reads
        // examination.
        if (intent != null && intent.hasExtra(ExaminationDetailFragment.KEY_EXAM)) {
            examination = (Examination) intent.getSerializableExtra(ExaminationDetailFragment.KEY_EXAM);
        } else {
            finish();
        }

    }

    private void setUpViews() {

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);


        mountViewPagerAdapter = new MountViewPagerAdapter(
                getSupportFragmentManager(), MountCCActivity.this);

        pager.setAdapter(mountViewPagerAdapter);
        // With swiping off, pages change only through nextPage and previousPage.
        pager.setPagingEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // From index 3, back goes to index 1. On index 0 or 1 previousPage returns false, so the
        // activity closes and MainPersonActivity opens instead.
        if (!previousPage()) {
            finish();
            startActivity(new Intent(this, MainPersonActivity.class));
        }
    }

    @Override
    public void nextPage() {
        if (pager.getCurrentItem() < pager.getAdapter().getCount()) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Timber.i("MountCCActivty onDestroy");
    }

    private boolean previousPage() {

        // Jumps straight to index 1 rather than one page back, so every page after the second
        // returns to the second.
        if (pager.getCurrentItem() > 1) {
            pager.setCurrentItem(1, true);
            return true;
        }
        return false;
    }

    public void showECG(View v) {
        nextPage();
    }

    public void startExamination(View v) {

        Timber.i("Start examination");

        // The start time comes from DateUtil at minute resolution, the same source
        // continueExamination uses.
        long starttime = DateUtil.getCurrantMinuteTs();

        examManager.startExam(devicename, examination, starttime, getBaseContext());

        // Registered before stopBT so the service close it triggers can reach serviceClosed below.
        setOnServiceClosedListener(this);

        stopBT();

    }

    @Override
    public void serviceClosed() {
        Timber.i("serviceClosed callback");
        // After a one-second delay it tells the loading listener, if one is set, that loading is
        // done. It then clears stopService and replaces this screen with ExaminationActivity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onLoadingReadyListener != null) {
                    onLoadingReadyListener.finishedLoading();
                }

                stopService = false;
                finish();
                Intent intent = new Intent(MountCCActivity.this, ExaminationActivity.class);
                startActivity(intent);
            }
        }, 1000);
    }


    public interface OnLoadingReadyListener {
        void finishedLoading();
    }

    public void setOnLoadingReadyListener(OnLoadingReadyListener onLoadingReadyListener) {
        this.onLoadingReadyListener = onLoadingReadyListener;
    }

    /**
     * The flag is set before MODE_CHECK is requested, so the reply arrives in newMode with
     * checkMode already true.
     */
    public void checkMode() {
        Timber.i("checkMode");
        checkMode = true;
        setOnModeChangedListener(this);
        bt_cc_events.setMode(CCService.MODE_CHECK);
    }

    @Override
    public void newMode(byte mode) {

        Timber.i("newMode %s, %s", checkMode, mode);

        if (checkMode) {
            // A device already in MODE_RECORD gets the wrong-mode dialog and no start command. Any
            // other mode sends the start with the examination's internal id.
            if (mode == CCService.MODE_RECORD) {
                WrongCCModeDialog.newInstance(this).show(getSupportFragmentManager(), "WrongCCModeDialog");
            } else {
                bt_cc_events.setStartExam(examination.internal_id);
            }
            checkMode = false;
        }
    }

    @Override
    public void continueExamination(boolean continoue) {
        Intent intent;
        // true restarts the exam on this device with a fresh minute timestamp and opens
        // ExaminationActivity; false returns to MainPersonActivity. Either way this activity
        // finishes before the next one starts.
        if (continoue) {
            stopService = false;
            long starttime = DateUtil.getCurrantMinuteTs();
            examManager.startExam(devicename, examination, starttime, getBaseContext());
            intent = new Intent(this, ExaminationActivity.class);
        } else {
            intent = new Intent(this, MainPersonActivity.class);

        }
        finish();
        startActivity(intent);
    }
}
