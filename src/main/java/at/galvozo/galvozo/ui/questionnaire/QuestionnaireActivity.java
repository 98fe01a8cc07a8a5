/*
 * Runs one questionnaire of the current examination as a series of pager pages. onCreate reads the
 * questionnaire's index from the start intent, binds the views and builds a
 * QuestionnaireViewPagerAdapter for that questionnaire's type; the adapter's question list is
 * carried over configuration changes. The pages call back into nextQuestion or finished. Finishing
 * checks that every question is answered, stores the answers through QuestionnaireDataSource,
 * marks the questionnaire done in ExamManager and opens the person's main screen, while stopping
 * through the dialog returns to the examination screen instead.
 */
package at.galvozo.galvozo.ui.questionnaire;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.adapter.QuestionnaireViewPagerAdapter;
import at.galvozo.galvozo.db.QuestionnaireDataSource;
import at.galvozo.galvozo.model.questionnaire.BaseQuestion;
import at.galvozo.galvozo.ui.BasicActivity;
import at.galvozo.galvozo.ui.ExaminationActivity;
import at.galvozo.galvozo.ui.MainPersonActivity;
import at.galvozo.galvozo.ui.picker.StopQuestionnaireDialog;
import at.galvozo.galvozo.util.DateUtil;
import at.galvozo.galvozo.util.ExamManager;
import at.galvozo.galvozo.util.NotificationHandler;
import at.galvozo.galvozo.util.NotificationUpdateHelper;
import at.galvozo.galvozo.util.questionnaire.QuestionnaireNotificationHelper;
import at.galvozo.galvozo.util.questionnaire.QuestionnaireStartHelper;
import at.galvozo.galvozo.view.ControlledViewPager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gc.materialdesign.views.ProgressBarDeterminate;

import java.sql.SQLException;
import java.util.List;

import timber.log.Timber;

/**
 * Serves as page-change listener, as every page's OnNextQuestionListener and as the stop dialog's
 * listener, so all navigation decisions meet here.
 */
public class QuestionnaireActivity extends BasicActivity implements ViewPager.OnPageChangeListener, QuestionFragment.OnNextQuestionListener, StopQuestionnaireDialog.OnQuestionnaireStoppedListsner {


    /**
     * Package-visible so a re-created QuestionFragment can read the question list and page count.
     */
    QuestionnaireViewPagerAdapter questionnaireViewPagerAdapter;

    @InjectView(R.id.questionnaire_viewpager)
    ControlledViewPager pager;

    @InjectView(R.id.questionnaire_toolbar)
    Toolbar toolbar;

    @InjectView(R.id.questionnaire_tv_indicator)
    TextView tv_indiactor;

    @InjectView(R.id.questionnaire_pb)
    ProgressBarDeterminate progressbar;

    ExamManager examManager;

    NotificationHandler notificationHandler;

    public static final String KEY_QUESTIONNAIRE = "at.galvozo.galvozo.ui.questionnaire.QuestionnaireActivity.KEY_QUESTIONNAIRE";
    /**
     * Index into examination.questionnaire_settings; it picks the questionnaire type for the
     * adapter and the entry that is saved and marked done.
     */
    int q_pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the index there is no questionnaire to show, so the activity closes before
        // inflating any layout.
        if (!getIntent().hasExtra(KEY_QUESTIONNAIRE)) {
            finish();
            return;
        }
        q_pos = getIntent().getIntExtra(KEY_QUESTIONNAIRE, -2);

        setContentView(R.layout.activity_questionnaire);
        ButterKnife.inject(this);
        enableTint((ViewGroup) toolbar.getParent());

        examManager = new ExamManager(getBaseContext());

        notificationHandler = new NotificationHandler(getBaseContext());

        setUpViews();

    }

    @Override
    protected void onResume() {
        Timber.i("QuestionnaireActivity on Resume %s" , q_pos);
        super.onResume();
        // Each resume restarts the exam notification from the exam's start time and duration and
        // starts its periodic update, then closes the questionnaire notification and calls
        // QuestionnaireStartHelper.stopQuestionnaireUpdate while the questionnaire is on screen.
        notificationHandler.startNotification(examManager.starttime, examManager.examination.getDuration());
        NotificationUpdateHelper.startNotificationUpdate(this);

        final QuestionnaireNotificationHelper questionnaireNotificationHelper = new QuestionnaireNotificationHelper(this);
        questionnaireNotificationHelper.closeNotification();

        QuestionnaireStartHelper.stopQuestionnaireUpdate(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        examManager.checkIfQuestionnaireLeft(examManager.examination, this);
    }

    private void setUpViews() {
        setSupportActionBar(toolbar);
        pager.setPagingEnabled(true);
        questionnaireViewPagerAdapter = new QuestionnaireViewPagerAdapter(getSupportFragmentManager(), examManager.examination.questionnaire_settings.get(q_pos).type, this);
        // Rebuilt after a turn of the phone, the pager takes over the questions answered so far.
        @SuppressWarnings("unchecked")
        List<BaseQuestion> answered = (List<BaseQuestion>) getLastCustomNonConfigurationInstance();
        if (answered != null) {
            questionnaireViewPagerAdapter.getQuestions().clear();
            questionnaireViewPagerAdapter.getQuestions().addAll(answered);
        }
        // The list is swapped before setAdapter, so the pager never builds pages from the fresh,
        // empty-answer list.
        pager.setAdapter(questionnaireViewPagerAdapter);
        pager.setOnPageChangeListener(this);

        // Setting the adapter does not call the listener for the first page, so the indicator and
        // progress bar are set for page 0 directly.
        onPageSelected(0);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The same list object is returned to setUpViews after a configuration change, so the
        // question objects and whatever answers they hold survive it.
        return questionnaireViewPagerAdapter.getQuestions();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; the stop dialog is shown, and only its
        // questionnaireStopped callback leaves.
        StopQuestionnaireDialog.newInstance(this).show(getSupportFragmentManager(), "StopExamDialog");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_exam, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_exam_cancel:
                StopQuestionnaireDialog.newInstance(this).show(getSupportFragmentManager(), "StopExamDialog");
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions count from 0, so one is added: page index 2 of 10 shows 3 of 10 and progress
        // (3 / 10) * 100 = 30; the float casts keep the division from truncating to 0.
        tv_indiactor.setText(String.format(getString(R.string.question_string_indicator), position + 1, questionnaireViewPagerAdapter.getCount()));
        progressbar.setProgress((int) (((float) (position + 1) / (float) questionnaireViewPagerAdapter.getCount()) * 100));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    private boolean nextPage() {
        if (pager.getCurrentItem() < pager.getAdapter().getCount()) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            return true;
        }
        return false;
    }


    @Override
    public void nextQuestion(BaseQuestion baseQuestion) {
        // The question argument is not used; the pager just moves one page on with smooth
        // scrolling.
        nextPage();
    }

    @Override
    public void finished() {
        // A result of 0 or more is the page to jump back to. setQuestionnaireFinished checks again
        // for -1 before saving anything.
        final int position = questionnaireViewPagerAdapter.checkIfAllQuestionsAnswered();
        if (position >= 0) {
            pager.setCurrentItem(position, true);
            Toast.makeText(this, getString(R.string.not_all_questions_answered), Toast.LENGTH_SHORT).show();
        } else {
            setQuestionnaireFinished();
            checkIFfinished();
        }
    }

    private void setQuestionnaireFinished() {
        // -1 from the adapter means every question is answered. Only then are the answers stored
        // and, once stored, the questionnaire marked done.
        if (questionnaireViewPagerAdapter.checkIfAllQuestionsAnswered() != -1) return;
        if (!saveQuestions()) return;
        // done and finishdate change only after a successful save, and updateExam stores the
        // changed examination; the timestamp pattern is the one QuestionOverviewFragment parses
        // for display.
        examManager.examination.questionnaire_settings.get(q_pos).done = true;
        examManager.examination.questionnaire_settings.get(q_pos).finishdate = DateUtil.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss");
        examManager.updateExam();
    }

    private boolean saveQuestions() {
        final QuestionnaireDataSource questionnaireDataSource = QuestionnaireDataSource.getInstance(getBaseContext());
        try {
            questionnaireDataSource.open();
            // Rows stored under this questionnaire type are deleted first, then the whole current
            // list is saved under the same type with the current time.
            questionnaireDataSource.deleteQuestionWithID(examManager.examination.questionnaire_settings.get(q_pos).type);
            questionnaireDataSource.saveAllQuestions(questionnaireViewPagerAdapter.getQuestions(), System.currentTimeMillis(),examManager.examination.questionnaire_settings.get(q_pos).type);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            questionnaireDataSource.close();
        }
        return true;
    }

    private void checkIFfinished() {
        // If ExamManager reports every questionnaire done, the examination is marked done before
        // the main screen opens; finish() takes this screen off the back stack.
        if(examManager.allDone()){
            examManager.setDone(this);
        }
        startActivity(new Intent(this, MainPersonActivity.class));
        finish();
    }

    @Override
    public void questionnaireStopped() {
        // A confirmed stop returns to the examination screen without storing any answers.
        startActivity(new Intent(this, ExaminationActivity.class));
        finish();
    }

}
