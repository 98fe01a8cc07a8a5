/*
 * Shows a running examination in a tabbed pager and controls how it ends. onCreate loads the
 * examination through ExamManager, binds the views and builds the pager, and onResume restarts the
 * progress notification. The cancel menu item opens StopExamDialog, whose callback examStopped
 * cancels the exam. With CC in use, TurnOffCCDialog leads to turnOFF, stopBT and then
 * serviceClosed, which opens the overview after a delay; without CC the overview opens at once.
 * newMode also opens the overview when the device reports shutdown and the exam is finished.
 */
package at.galvozo.galvozo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.adapter.ExaminationViewPagerAdapter;
import at.galvozo.galvozo.db.QuestionnaireDataSource;
import at.galvozo.galvozo.model.Questionnaire;
import at.galvozo.galvozo.service.CCService;
import at.galvozo.galvozo.ui.picker.StopExamDialog;
import at.galvozo.galvozo.ui.picker.TurnOffCCDialog;
import at.galvozo.galvozo.ui.questionnaire.QuestionnaireActivity;
import at.galvozo.galvozo.util.ExamManager;
import at.galvozo.galvozo.util.NotificationHandler;
import at.galvozo.galvozo.util.NotificationUpdateHelper;
import at.galvozo.galvozo.util.questionnaire.QuestionnaireStartHelper;
import at.galvozo.galvozo.view.SlidingTabLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.sql.SQLException;
import java.util.Map;

import timber.log.Timber;

/**
 * used to show detailed information about the progress of an examination
 */
public class ExaminationActivity extends BluetoothActivity implements StopExamDialog.OnExamStoppedListsner, BluetoothActivity.OnModeChangedListener, BluetoothActivity.OnServiceClosedListener, TurnOffCCDialog.OnTurnOffListener {

    /**
     * Built in setUpViews; onResume compares its page count with 3 before jumping to the second
     * page.
     */
    ExaminationViewPagerAdapter examinationViewPagerAdapter;
    ExamManager examManager;

    @InjectView(R.id.examination_toolbar)
    Toolbar toolbar;

    @InjectView(R.id.examination_viewpager)
    ViewPager pager;

    @InjectView(R.id.examination_tablayout)
    SlidingTabLayout tabs;

    /**
     * Read only in onResume, where together with a three-page adapter it selects page 1.
     */
    boolean showQuestionnaire;

    NotificationHandler notificationHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must be created first, because the forwarding check and all view setup below read
        // examManager.examination.
        examManager = new ExamManager(getBaseContext());

        // open the requested questionnaire directly if its position was passed
        if (getIntent().hasExtra(QuestionnaireActivity.KEY_QUESTIONNAIRE)) {
            // A missing extra gives -1, which fails the lower bound; for example id 2 with three
            // questionnaire_settings forwards the third entry.
            int id = getIntent().getIntExtra(QuestionnaireActivity.KEY_QUESTIONNAIRE, -1);
            if (id > -1 && id < examManager.examination.questionnaire_settings.size()){
                Intent intent = new Intent(this, QuestionnaireActivity.class);
                intent.putExtra(QuestionnaireActivity.KEY_QUESTIONNAIRE, examManager.examination.questionnaire_settings.get(id));
                startActivity(intent);
                // finish does not end onCreate, so the layout and views below are still set up for
                // this instance.
                finish();
            }
        }


        // Hands the examination and device name to the inherited Bluetooth state before the layout
        // is inflated.
        examination = examManager.examination;
        setDevicename(examManager.devicename);
        setContentView(R.layout.activity_examination);
        // Must follow setContentView, since the injector looks the views up in the inflated
        // layout; toolbar would otherwise be unset on the next line.
        ButterKnife.inject(this);
        enableTint((ViewGroup) toolbar.getParent());
        setUpViews();
        notificationHandler  = new NotificationHandler(getBaseContext());
        Timber.i("Exam started %s", examManager.examination.getDuration());

        // Registers this activity so that newMode receives the mode reports of the peripheral
        // device.
        setOnModeChangedListener(this);

    }

    private void setUpViews() {
        setSupportActionBar(toolbar);
        examinationViewPagerAdapter = new ExaminationViewPagerAdapter(getSupportFragmentManager(), getBaseContext(), examManager);
        pager.setAdapter(examinationViewPagerAdapter);

        // The tab strip is attached to the pager only for examinations with CC; otherwise it is
        // hidden.
        if (examManager.examination.hasCC()) {
            tabs.setDistributeEvenly(false);
            tabs.setViewPager(pager);
        } else
            tabs.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, restarting the notification from the stored start time and the
        // examination's duration.
        notificationHandler.startNotification(examManager.starttime, examManager.examination.getDuration());
        NotificationUpdateHelper.startNotificationUpdate(this);

        if (showQuestionnaire && examinationViewPagerAdapter.getCount() == 3)
            pager.setCurrentItem(1);
        // For each finished questionnaire, logs its stored answers.
        checkQuestions();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets the pager to its first page whenever the activity leaves the screen.
        pager.setCurrentItem(0);

    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background and ends this activity, instead of returning
        // to an earlier screen.
        moveTaskToBack(true);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_exam, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the cancel item handled here; every other item is passed to the
        // superclass.
        boolean retSuper = true;
        switch (item.getItemId()) {
            case R.id.menu_exam_cancel:
                // This activity is passed as the dialog's listener, whose callback is examStopped.
                StopExamDialog.newInstance(this).show(getSupportFragmentManager(), "StopExamDialog");
                break;

            default:
                retSuper = super.onOptionsItemSelected(item);
                break;
        }
        return retSuper;

    }

    /**
     * Optional extra listener, called first in examStopped; null means none is notified.
     */
    StopExamDialog.OnExamStoppedListsner onExamStoppedListsner;

    public void setOnExamStoppedListsner(StopExamDialog.OnExamStoppedListsner onExamStoppedListsner) {
        this.onExamStoppedListsner = onExamStoppedListsner;
    }


    @Override
    public void examStopped() {
        if (onExamStoppedListsner != null) {
            onExamStoppedListsner.examStopped();
        }

        // Periodic updates and the notification are stopped before the exam is marked as canceled.
        QuestionnaireStartHelper.stopQuestionnaireUpdate(this);
        NotificationUpdateHelper.stopNotificationUpdate(this);


        notificationHandler.stopNotificaiton();


        examManager.setCanceled(this);

        // stop the bt service if you used it
        if (examManager.examination.hasCC()) {

            // With CC, finishing is deferred: the dialog's turnOFF stops the service, and
            // serviceClosed then opens the overview.
            TurnOffCCDialog.newInstance(this).show(getSupportFragmentManager(), "TurnOffCCDialog");
        } else {
            finish();

            Intent intent = new Intent(this, ExaminationOverviewActivity.class);

            startActivity(intent);
        }

    }

    @Override
    public void turnOFF() {
        Timber.i("turnOFF");
        // The listener is set before stopBT so that the close callback reaches serviceClosed.
        setOnServiceClosedListener(ExaminationActivity.this);
        stopBT();
    }

    /**
     * Sends the shutdown mode when connected; otherwise it reconnects and calls itself again only
     * if that connection succeeds, so a failed reconnect ends here.
     */
    private void shutDown() {
        if (isConnected())
            bt_cc_events.setMode(CCService.MODE_SHUTDOWN);
        else {
            reconnect();
            setOnConnectionListern(new OnConnectionListern() {
                @Override
                public void connectionStatus(boolean conncecionSuccessfull) {
                    if (conncecionSuccessfull)
                        shutDown();
                }
            });
        }
    }

    /**
     * to check if the exam is finished
     *
     * @param mode the new mode of the peripheral device
     */
    @Override
    public void newMode(byte mode) {
        // true if peripheral device did finish test
        if (mode == CCService.MODE_SHUTDOWN) {
            // A shutdown report leads to the overview only if the exam manager says the exam is
            // finished; otherwise it is ignored.
            if (examManager.isFinished()) {
                startActivity(new Intent(this, ExaminationOverviewActivity.class));
                finish();
            }
        }
    }

    /**
     * Skips everything when questionnaire_settings is null; for each done entry it opens the data
     * source, logs the answers stored for its type and closes the source in finally, even after an
     * SQLException.
     */
    private void checkQuestions() {
        if (examManager.examination.questionnaire_settings != null) {
            for (Questionnaire s : examManager.examination.questionnaire_settings) {
                if (s.done) {
                    QuestionnaireDataSource questionnaireDataSource = QuestionnaireDataSource.getInstance(getBaseContext());
                    try {
                        questionnaireDataSource.open();
                        Map<String, String> hm = questionnaireDataSource.getAllQUuestionsWithID(s.type).answers;

                        for (Map.Entry<String, String> entry : hm.entrySet()) {
                            Timber.i("%s : %s", entry.getKey(), entry.getValue());
                        }

                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        questionnaireDataSource.close();
                    }
                }
            }
        }
    }

    @Override
    public void serviceClosed() {
        Timber.i("serviceClosed callback");

        // Waits 1000 ms, then clears the inherited stopService flag, finishes and opens the
        // overview.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopService = false;
                finish();

                Intent intent = new Intent(ExaminationActivity.this, ExaminationOverviewActivity.class);

                startActivity(intent);
            }
        }, 1000);
    }

}
