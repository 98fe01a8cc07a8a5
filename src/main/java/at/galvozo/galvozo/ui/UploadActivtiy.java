/*
 * Uploads a finished examination to the server. When the exam used the measuring device, it then
 * clears the device's records before logging the user out. onCreate calls uploadData, which posts
 * getProtokollFile to a handler; that runnable sends either a multipart request or the plain
 * examination, with this activity as the Retrofit callback. On success the local files are deleted
 * and, if the device is connected, a chain runs: requestHardwareConfig, hardwareInfo,
 * requestDeleteInfo, deleteAble, then deleteStatus. Every success path ends in closeActivity after
 * a delay; a failure only reveals the retry button.
 */
package at.galvozo.galvozo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.api.RESTAPI;
import at.galvozo.galvozo.api.enpoint.PersonEndpoint;
import at.galvozo.galvozo.api.models.request.ExaminationUpload;
import at.galvozo.galvozo.api.models.request.Questionnaire_answer;
import at.galvozo.galvozo.db.ProtokollEntryDataSource;
import at.galvozo.galvozo.db.QuestionnaireDataSource;
import at.galvozo.galvozo.model.ProtokollEntry;
import at.galvozo.galvozo.model.Questionnaire;
import at.galvozo.galvozo.model.QuestionnaireAnswer;
import at.galvozo.galvozo.service.CCService;
import at.galvozo.galvozo.util.ActivityProtocollFileHelper;
import at.galvozo.galvozo.util.CountingTypedFile;
import at.galvozo.galvozo.util.DateUtil;
import at.galvozo.galvozo.util.ExamManager;
import at.galvozo.galvozo.util.FifFileHelper;
import at.galvozo.galvozo.util.btpackage.DeleteInfoPackage;
import at.galvozo.galvozo.util.btpackage.DeleteProgressPackage;
import at.galvozo.galvozo.util.btpackage.HardwareConfigPackage;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.gc.materialdesign.views.ProgressBarDeterminate;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

import timber.log.Timber;

    public class UploadActivtiy extends BluetoothActivity  implements Callback<Response>, CountingTypedFile.ProgressListener, BluetoothActivity.OnDeleteProgressListener, BluetoothActivity.OnDeleteInfoListener, BluetoothActivity.OnHardwareInfoListener {

    @InjectView(R.id.upload_toolbar)
    Toolbar toolbar;
    @InjectView(R.id.upload_tv_progress)
    TextView tv_progress;
    @InjectView(R.id.upload_tv_successfull)
    TextView tv_success;
    @InjectView(R.id.upload_btn_retry)
    TextView btn_retry;
    @InjectView(R.id.upload_tv_hint)
    TextView tv_hint;
    @InjectView(R.id.upload_pb)
    ProgressBarDeterminate progressbar;
    /**
     * Static, so every instance of this screen posts its upload work to the same handler.
     */
    static Handler mHandel = new Handler();

    ProtokollEntryDataSource protokollEntryDataSource;
    QuestionnaireDataSource questionnaireDataSource;

    /**
     * Set by hardwareInfo; the five-second timer in finishUpload closes the screen only while this
     * is still false.
     */
    boolean gotinfo = false;
    ExamManager examManager;

    /**
     * Kept across retries: the protocol file is built once, and the FIF file is fetched again only
     * when it is null or missing. Both are deleted after a successful upload.
     */
    File fifFile,protocollFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_activtiy);
        ButterKnife.inject(this);
        enableTint((ViewGroup) toolbar.getParent());
        protokollEntryDataSource = ProtokollEntryDataSource.getInstance(getBaseContext());
        questionnaireDataSource = QuestionnaireDataSource.getInstance(getBaseContext());
        examManager = new ExamManager(getBaseContext());
        // Views must be set up before uploadData, which writes to tv_hint and the progress bar.
        setUpViews();
        // Runs once per screen, so returning to it starts no other upload; retry starts one.
        uploadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Timber.i("Is connected %s",isConnected());
    }

    private void setUpViews()
    {
        setSupportActionBar(toolbar);
        updateProgress(0);
    }



    /**
     * Updates go through tv_progress.post, so callers on any thread change the views on the UI
     * thread. Only values from 1 to 100 are shown: 0 leaves the previous text and bar untouched,
     * 100 shows "100%", and 150 is ignored.
     */
    private void updateProgress(final int progress)
    {
        tv_progress.post(new Runnable() {
            @Override
            public void run() {
                if(progress > 0 && progress <= 100) {
                    tv_progress.setText(String.format("%d%%",progress));
                    progressbar.setProgress(progress);
                }
            }
        });

    }

    private void finishUpload()
    {
        updateProgress(100);
        tv_hint.setText(getString(R.string.check_cc_hint));
        tv_success.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
        // Device cleanup is tried only when the exam had a device measurement and the link is up;
        // otherwise the screen closes after three seconds.
        if(examManager.examination.has_cc_measurement && isConnected()) {
            gotinfo = false;
            // Listeners are registered just before the request so that the replies reach this
            // activity.
            setOnDeleteInfo(this);
            setOnDeleteProgressListener(this);
            setOnHardwareInfoListener(this);
            bt_cc_events.requestHardwareConfig();

            tv_success.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If no hardware reply arrived within five seconds, clearing the device is
                    // skipped and the screen closes.
                    if (!gotinfo) closeActivity();
                }
            }, 5000);
        }
        else
        {
            tv_success.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeActivity();
                }
            }, 3000);
        }

    }

    /**
     * Reached from both finishUpload timers and from successfullFinished, so each of those exits
     * logs out and stops the exam.
     */
    private void closeActivity()
    {

        userAccountManager.logout();
        ExamManager manager = new ExamManager(getBaseContext());
        manager.stopExam();
        startActivity(new Intent(this, LoginActivity.class));
        moveTaskToBack(true);
        finish();
    }

    /**
     * Shared by onCreate and the retry button. It resets the hint and progress, hides retry, shows
     * the bar and queues the upload.
     */
    @OnClick(R.id.upload_btn_retry)
    public void uploadData()
    {
        tv_hint.setText(getString(R.string.upload_data_info));
        updateProgress(0);
        btn_retry.setVisibility(View.GONE);
        progressbar.setVisibility(View.VISIBLE);
        mHandel.post(getProtokollFile);
    }



    /**
     * With a device measurement it sends a multipart body: fileUpload holds the protocol file,
     * fileUpload1 the FIF file, and payload the examination JSON. A file part is left out when its
     * file does not exist. Without a device measurement it sends only the examination object.
     */
    Runnable getProtokollFile = new Runnable() {
      @Override
      public void run() {
          try {
              if(examManager.examination.has_cc_measurement) {
                  CountingTypedFile typedFile = null;
                  MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
                  // Built from all stored protocol entries and the exam start time on the first
                  // attempt only; retries reuse the file.
                  if(protocollFile == null) {
                      Timber.i("Get Protokoll File");
                      protokollEntryDataSource.open();
                      List<ProtokollEntry> protokollEntries = protokollEntryDataSource.getAllProtokollEntry();
                      protokollEntryDataSource.close();
                      protocollFile = ActivityProtocollFileHelper.createAPFile(protokollEntries, examManager.starttime, getBaseContext());
                  }
                      if(protocollFile.exists()) {
                              typedFile = new CountingTypedFile("multipart/form-data", protocollFile, UploadActivtiy.this);
                              multipartTypedOutput.addPart("fileUpload",typedFile);
                      }
                      Timber.i("Got Protokoll File %s, EID %s, PID %s", protocollFile.length(), examManager.getPersonID(), examManager.getExaminationID());

                 // Looked up again when the previous file has disappeared between attempts.
                 if(fifFile == null || !fifFile.exists()) {
                    fifFile = FifFileHelper.getFifFile(getBaseContext());
                 }
                     if(fifFile.exists()) {
                     typedFile = new CountingTypedFile("multipart/form-data", fifFile, UploadActivtiy.this);
                     multipartTypedOutput.addPart("fileUpload1", typedFile);
                         Timber.i("Got Fif File %s, ",fifFile.length());
                     }

                  multipartTypedOutput.addPart("payload",new TypedString(getExaminationUpload().getJSONEncloded()));
                  RESTAPI.createService(PersonEndpoint.class, userAccountManager).uploadExaminationFile(examManager.getPersonID(), examManager.getExaminationID(), multipartTypedOutput, UploadActivtiy.this);
              }
              else {
                  RESTAPI.createService(PersonEndpoint.class, userAccountManager).uploadExamination(examManager.getPersonID(), examManager.getExaminationID(), getExaminationUpload(), UploadActivtiy.this);
              }
          } catch (SQLException e) {
              e.printStackTrace();
              uploadFailed();
          }
      }
  };

    /**
     * Builds the JSON payload: the start time comes from the exam, the finish time is the current
     * time in yyyy-MM-dd'T'HH:mm:ss, and each completed questionnaire adds one answer.
     */
    private ExaminationUpload getExaminationUpload()
    {
        ExaminationUpload examinationUpload = new ExaminationUpload();
        examinationUpload.start_time = examManager.getStartTime();
        examinationUpload.finish_time = DateUtil.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss");
        if(examManager.examination.questionnaire_settings != null && examManager.examination.questionnaire_settings.size() > 0) {
            for(Questionnaire questionnaire : examManager.examination.questionnaire_settings) {
                // Unfinished questionnaires are left out of the upload entirely.
                if(questionnaire.done) {
                    Questionnaire_answer questionnaire_answer = new Questionnaire_answer();
                    questionnaire_answer.type = questionnaire.type;
                    questionnaire_answer.starttime = questionnaire.starttime;
                    questionnaire_answer.setFinishDate(questionnaire.type,questionnaire.finishdate);
                    questionnaire_answer.setAnswers(questionnaire.type, getAnswers(questionnaire.type), DateUtil.convertDate(questionnaire.finishdate, "yyyy-MM-dd'T'HH:mm:ss", "dd.MM.yyyy"));
                   // Only the sleep questionnaire supplies light-off and light-on times, converted
                   // from dd.MM.yyyy HH:mm to yyyy-MM-dd'T'HH:mm:ss.
                   if(questionnaire.type == Questionnaire.Q_SLEEP) {
                       examinationUpload.light_off = DateUtil.convertDate(questionnaire_answer.licht_aus,"dd.MM.yyyy HH:mm","yyyy-MM-dd'T'HH:mm:ss");
                       examinationUpload.light_on = DateUtil.convertDate(questionnaire_answer.licht_an,"dd.MM.yyyy HH:mm","yyyy-MM-dd'T'HH:mm:ss");
                   }
                    examinationUpload.questionnaire_answers.add(questionnaire_answer);
                }
            }
        }
        // Without a sleep answer, or with an empty time, each light time falls back to
        // finish_time.
        if(examinationUpload.light_off == null || examinationUpload.light_off.isEmpty())
        {
            examinationUpload.light_off = examinationUpload.finish_time;
        }
        if(examinationUpload.light_on == null || examinationUpload.light_on.isEmpty())
        {
            examinationUpload.light_on = examinationUpload.finish_time;
        }
        return examinationUpload;
    }

    /**
     * Opens the data source for one query and closes it in finally; returns null when the query
     * throws.
     */
    private QuestionnaireAnswer getAnswers(int questionnaireID)
    {
        QuestionnaireAnswer questionnaireAnswer = null;
        try {
            questionnaireDataSource.open();
            questionnaireAnswer = questionnaireDataSource.getAllQUuestionsWithID(questionnaireID);
        } catch (SQLException e) {
            e.printStackTrace();

        }
        finally {
            questionnaireDataSource.close();
        }
        return questionnaireAnswer;
    }

    /**
     * In Retrofit's Callback the first argument is the typed body, here itself a Response; only
     * that one is read.
     */
    @Override
    public void success(Response response, Response response2) {
        Toast.makeText(this, R.string.exmaination_successull, Toast.LENGTH_LONG).show();
        Timber.i("Upload successfull %s",response.getStatus());
        finishUpload();
        // Local files are removed only after a successful upload, so a failed attempt can retry
        // with the same files.
        deleteFiles();
    }

    @Override
    public void failure(RetrofitError error) {
        Timber.e("Upload failed %s", error.getLocalizedMessage());
        uploadFailed();
    }

    private void deleteFiles()
    {
        // The null checks cover the plain upload path, where neither file is assigned.
        if(fifFile != null && fifFile.exists()) fifFile.delete();
        if(protocollFile != null && protocollFile.exists()) protocollFile.delete();
    }

    private void uploadFailed()
    {
        updateProgress(0);
        btn_retry.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
    }

    @Override
    public void transferred(long num) {
        Timber.i("Progress %s", num);
        updateProgress((int)num);
    }

    @Override
    public void deleteStatus(DeleteProgressPackage deleteProgressPackage) {
        Timber.i("deleteStatus %s", deleteProgressPackage);
        updateProgress(deleteProgressPackage.percent);
        // Status 2 is treated as the end of the deletion and closes the screen.
        if(deleteProgressPackage.status == 2) successfullFinished();
    }
    /**
     * Filled from the hardware reply in hardwareInfo before requestDeleteInfo is sent, so
     * deleteAble reads it.
     */
    int deletesPerSec;
    @Override
    public void deleteAble(DeleteInfoPackage deleteInfoPackage) {
        Timber.i("deleteAble %s",deleteInfoPackage.isDeleteable(deletesPerSec));
        // When the device reports deletable records, progress restarts at 0 and deleteStatus
        // reports the deletion; otherwise the screen closes directly.
        if(deleteInfoPackage.isDeleteable(deletesPerSec)){
            tv_hint.setText(getString(R.string.hint_clear_cc));
            updateProgress(0);
            bt_cc_events.requestDeleteRecords();
        }
        else successfullFinished();
    }

    /**
     * Last step after device cleanup, reached from deleteAble or deleteStatus.
     */
    private void successfullFinished()
    {
        bt_cc_events.setMode(CCService.MODE_SHUTDOWN);
        tv_success.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeActivity();
            }
        }, 1500);
    }


    @Override
    public void hardwareInfo(HardwareConfigPackage hardwareConfigPackage) {
        // Marks the reply as received so that the five-second timeout in finishUpload does not
        // close the screen.
        gotinfo = true;
        deletesPerSec =hardwareConfigPackage.deletesPerSec;
        bt_cc_events.requestDeleteInfo();
    }
}
