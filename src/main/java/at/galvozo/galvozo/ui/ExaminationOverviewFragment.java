/*
 * Shows the summary at the end of an examination: for exams with CC, the protocol entries and the
 * download progress of the fif file, and for every exam, the fill status of each questionnaire.
 * From here the user can save and upload, cancel, or edit the protocol. onCreateView injects the
 * views, then setUpData reads the hosting ExaminationOverviewActivity and its ExamManager, which
 * later steps rely on. For CC exams, setUserVisibleHint requests the file over the activity's
 * bt_cc_events. Packages return through newFiFStatus, and the last one posts createFifFile, which
 * writes the file and reveals the hidden buttons.
 */
package at.galvozo.galvozo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.adapter.ProtokollOverviewAdapter;
import at.galvozo.galvozo.db.ProtokollEntryDataSource;
import at.galvozo.galvozo.db.QuestionnaireDataSource;
import at.galvozo.galvozo.model.ProtokollEntry;
import at.galvozo.galvozo.model.Questionnaire;
import at.galvozo.galvozo.util.DateUtil;
import at.galvozo.galvozo.util.ExamManager;
import at.galvozo.galvozo.util.FifFileHelper;
import at.galvozo.galvozo.util.btpackage.FIFPackage;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.gc.materialdesign.views.ProgressBarDeterminate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ExaminationOverviewFragment extends Fragment implements BluetoothActivity.OnFiFStatusListener {
    /**
     * Request code for the protocol editor; onActivityResult reloads entries only for this code
     * together with RESULT_OK.
     */
    private static final int EIT_PROTOCOL_RESULT = 563;
    public static ExaminationOverviewFragment getInstance(){
        return new ExaminationOverviewFragment();
    }

    @InjectView(R.id.exam_overview_rv_protokoll)
    RecyclerView rv_protokoll;

    @InjectView(R.id.exam_overview_ll_questionnaires)
    LinearLayout ll_questionnaires;

    @InjectView(R.id.exam_overview_btn_save_upload)
    Button btn_save;

    @InjectView(R.id.exam_overview_btn_cancel)
    Button btn_cancel;

    @InjectView(R.id.exam_overview_tv_questionnaires)
    TextView tv_questionnaire;

    @InjectView(R.id.exam_overview_tv_protokoll)
    TextView tv_protokoll;

    @InjectView(R.id.exam_overview_tv_start)
    TextView tv_starttime;
    @InjectView(R.id.exam_overview_ib_protokoll)
    ImageButton ib_protokoll;

    @InjectView(R.id.exam_overview_ll_protokoll_header)
    LinearLayout ll_protokoll_header;

    @InjectView(R.id.exam_overview_ll_fif_file)
    LinearLayout ll_fif_download;

    @InjectView(R.id.exam_overview_tv_fif_file_download_status)
    TextView tv_fif_download_status;
    @InjectView(R.id.exam_overview_pb_fif_file_download_status)
    ProgressBarDeterminate pb_fif_download;

    private RecyclerView.LayoutManager layoutManager;
    ProtokollOverviewAdapter  protokollOverviewAdapter;
    ProtokollEntryDataSource protokollEntryDataSource;
    ExaminationOverviewActivity examinationOverviewActivity;
    ExamManager examManager;
    List<ProtokollEntry> protokollEntries;
    long starttime;
    List<FIFPackage> fifPackageList;

    /**
     * flag that holds the value that we received all fif file data packages
     */
    boolean gotFifFile = false;
    /**
     * Static, so all instances share one Handler. Its no-argument constructor binds it to the
     * Looper of the thread that initializes this class, and every Runnable posted below runs
     * there, one after another.
     */
    static Handler mHandel = new Handler();
    /**
     * Reloads every protocol entry from the database into the adapter. The data source is closed
     * in finally, so it is closed on failure too. On SQLException the trace is printed and the
     * adapter keeps its previous list, because updateList is never reached.
     */
    Runnable getProtokoll = new Runnable() {
        @Override
        public void run() {

            protokollEntries = new ArrayList<>();
            try{
                protokollEntryDataSource.open();
                protokollEntries = protokollEntryDataSource.getAllProtokollEntry();
                protokollOverviewAdapter.updateList(protokollEntries);

            }catch (SQLException e){
                e.printStackTrace();
            }finally {
                protokollEntryDataSource.close();
            }


        }
    };
    /**
     * Removes all protocol entries. cancelExam only posts this, so the delete runs after the
     * cancel click has already started the next activity.
     */
    Runnable deleteProtokol = new Runnable() {
        @Override
        public void run() {

            try{
                protokollEntryDataSource.open();
                protokollEntryDataSource.deleteAllProtokollEntry();

            }catch (SQLException e){
                e.printStackTrace();
            }finally {
                protokollEntryDataSource.close();
            }


        }
    };
    /**
     * Runs once the last fif package has arrived. It builds the file from fifPackageList, forces
     * the display to 100% and then shows the buttons. showButtons is posted to btn_cancel so the
     * visibility changes run on that view's thread.
     */
    Runnable createFifFile = new Runnable() {
        @Override
        public void run() {
            FifFileHelper.createFifFile(fifPackageList, examinationOverviewActivity.getBaseContext());

            updateDownloadStatus(100);
            gotFifFile = true;
            btn_cancel.post(new Runnable() {
                @Override
                public void run() {
                    showButtons(true);
                }
            });

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_examination_overview, container, false);

        // Views must be injected before setUpData, which reads and changes them right away.
        ButterKnife.inject(this, v);
        setUpData();


        return v;
    }

    private void setUpData(){
        examinationOverviewActivity = (ExaminationOverviewActivity) getActivity();
        examManager = examinationOverviewActivity.examManager;
        starttime = examinationOverviewActivity.examManager.starttime;
        protokollEntryDataSource = ProtokollEntryDataSource.getInstance(examinationOverviewActivity.getBaseContext());


        // Without an ExamManager, the protocol section, the questionnaires and the cancel button
        // stay as the layout defines them.
        if(examManager!=null){

            setUpViews();
            checkQuestions();
        }
        // With CC, save and upload stay hidden until the fif file is complete. The fragment
        // registers itself to receive packages. A page made visible before its views were
        // injected gets that visibility handled now.
        if(examManager.examination.hasCC()){
            examinationOverviewActivity.setOnFiFStatusListener(this);
            showButtons(false);
            if (getUserVisibleHint())
                setUserVisibleHint(true);


        }else{
            showButtons(true);
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // Reloads on each resume so entries changed in the editor or elsewhere appear. The adapter
        // exists only for CC exams, after fillProtokoll has created it.
        if(examManager.examination.hasCC()&& protokollOverviewAdapter!=null){
            mHandel.post(getProtokoll);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Timber.i("setUserVisibleHint %s", isVisibleToUser);
        // btn_save is null until the views are injected, and again after reset. In that case
        // nothing changes here, and setUpData sets the first visibility and repeats this.
        if(isVisibleToUser&& btn_save!=null){
            // A fif request needs both a live connection and a selected record. If either is
            // missing, the buttons are shown at once, so saving is possible without the file.
            if(examManager!=null && examManager.examination!=null && examManager.examination.hasCC()){
                if( examinationOverviewActivity.isConnected()&& examinationOverviewActivity.selectedRecord!=null)
                    requestFifFile();
                else
                {
                    showButtons(true);
                }
            }else{
                showButtons(true);
            }

        }

    }

    private void setUpViews(){
        fillProtokoll();
        createAndInlcudeQuestionnaires();
        // The cancel button is visible only when the exam is already canceled; otherwise it is
        // GONE.
        showCancelButton(examManager.isCanceled());
    }
    private void showCancelButton(boolean visibel){
        btn_cancel.setVisibility(visibel?View.VISIBLE:View.GONE);

    }

    // hide buttons if we still need to get the fif file
    private void showButtons(boolean show){
        // INVISIBLE keeps the buttons' space, so the layout does not shift when they reappear. The
        // edit button is toggled only for CC exams and the cancel button only for canceled exams,
        // so a button set to GONE in setUpViews or setProtokollVisible stays gone.
        btn_save.setVisibility(show? View.VISIBLE:View.INVISIBLE);

        if(examManager.examination.hasCC()){
            ib_protokoll.setVisibility(show?View.VISIBLE:View.INVISIBLE);
        }
        if(examManager.isCanceled()){
            btn_cancel.setVisibility(show?View.VISIBLE:View.INVISIBLE);
        }


    }

    private void fillProtokoll(){


        if(examManager.examination.hasCC()){
            // CC exams show the start date, an adapter built from the same start time, and 0%
            // until the first fif package arrives.
            tv_starttime.setText(DateUtil.getDateString(starttime, "dd.MM.yyyy"));

            rv_protokoll.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(examinationOverviewActivity);
            rv_protokoll.setLayoutManager(layoutManager);

            protokollOverviewAdapter = new ProtokollOverviewAdapter(starttime);
            rv_protokoll.setAdapter(protokollOverviewAdapter);
            updateDownloadStatus(0);
        }else{
            // Without CC there is no fif file to wait for, so the flag is set at once and the
            // whole protocol and download section is removed with GONE.
            gotFifFile = true;
            setProtokollVisible(false);
        }
    }
    private void createAndInlcudeQuestionnaires(){
        // Cleared first so that repeated calls rebuild the rows instead of adding duplicates.
        ll_questionnaires.removeAllViews();
        if(examManager.examination!=null&&examManager.examination.questionnaire_settings!=null&&examManager.examination.questionnaire_settings.size()>0){
            LayoutInflater inflater = LayoutInflater.from(examinationOverviewActivity);
            setQuestionVisibel(true);
            int i = 1;
            for( Questionnaire questionnaire:examManager.examination.questionnaire_settings){
                RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.inc_questionnaire_line_overview, null);
                TextView tv_name = (TextView) view.findViewById(R.id.exam_overview_tv_questionaire_name);
                tv_name.setText(questionnaire.getName(examinationOverviewActivity));
                TextView tv_status = (TextView) view.findViewById(R.id.exam_overview_tv_status);

                // A done questionnaire shows the filled text in green; an open one shows the
                // lowercased open text in red.
                if(questionnaire.done){
                    tv_status.setText(getString(R.string.filled));
                    tv_status.setTextColor(getResources().getColor(R.color.green));
                }else{
                    tv_status.setText(getString(R.string.open).toLowerCase());
                    tv_status.setTextColor(getResources().getColor(R.color.red));
                }
                ll_questionnaires.addView(view);

                i++;
            }
        }else {
            setQuestionVisibel(false);

        }

    }
    private void setQuestionVisibel(boolean visibel){
        ll_questionnaires.setVisibility(visibel?View.VISIBLE:View.GONE);
        tv_questionnaire.setVisibility(visibel?View.VISIBLE:View.GONE);

    }

    private void setProtokollVisible(boolean visibel){
        rv_protokoll.setVisibility(visibel ? View.VISIBLE : View.GONE);
        tv_protokoll.setVisibility(visibel?View.VISIBLE:View.GONE);
        ib_protokoll.setVisibility(visibel?View.VISIBLE:View.GONE);
        tv_starttime.setVisibility(visibel?View.VISIBLE:View.GONE);
        ll_protokoll_header.setVisibility(visibel?View.VISIBLE:View.GONE);

        ll_fif_download.setVisibility(visibel?View.VISIBLE:View.GONE);
        pb_fif_download.setVisibility(visibel ? View.VISIBLE : View.GONE);


    }

    // to show the progress of the fifile download
    private void updateDownloadStatus(final int percentage){
        // Values outside 0 to 100 are dropped without any change. The update is posted to the
        // progress bar so it runs on that view's thread. For example, 42 shows the text 42% and
        // sets the bar to 42.
        if(percentage>=0 && percentage<=100) {
            pb_fif_download.post(new Runnable() {
                @Override
                public void run() {
                    tv_fif_download_status.setText(String.format("%d%%", percentage));
                    pb_fif_download.setProgress(percentage);
                }
            });

        }

    }


    @OnClick(R.id.exam_overview_btn_cancel)
    public void cancelExam(View v){
        // The delete is only queued on mHandel, so it runs after the next activity has been
        // started, the exam stopped and this activity finished.
        mHandel.post(deleteProtokol);
        startActivity(new Intent(examinationOverviewActivity, MainPersonActivity.class));
        examManager.stopExam();
        examinationOverviewActivity.finish();

    }

    @OnClick(R.id.exam_overview_btn_save_upload)
    public void uploadExam(View v){
        examinationOverviewActivity.stopService = false;

        // The exam manager marks the exam ready for upload before UploadActivtiy starts and this
        // activity finishes.
        examManager.setReadyForUpload(examinationOverviewActivity.getBaseContext());
        startActivity(new Intent(examinationOverviewActivity, UploadActivtiy.class));
        examinationOverviewActivity.finish();

    }

    @OnClick(R.id.exam_overview_ib_protokoll)
    public void editProtokoll(View v){
        // The result comes back to onActivityResult under EIT_PROTOCOL_RESULT.
        startActivityForResult(new Intent(examinationOverviewActivity, EditProtokollActivity.class), EIT_PROTOCOL_RESULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode==EIT_PROTOCOL_RESULT&&resultCode==Activity.RESULT_OK){
            // protokolleinträge wurden überarbeitete
            mHandel.post(getProtokoll);
        }

    }

    /**
     * Logs the stored answers of each done questionnaire, opening and closing the data source once
     * per questionnaire. A SQLException is printed, and the loop moves on to the next
     * questionnaire.
     */
    private void checkQuestions(){

        if(examManager.examination.questionnaire_settings!=null) {
            for (Questionnaire questionnaire : examManager.examination.questionnaire_settings) {
                if (questionnaire.done) {
                    QuestionnaireDataSource questionnaireDataSource = QuestionnaireDataSource.getInstance(examinationOverviewActivity.getBaseContext());
                    try{
                        questionnaireDataSource.open();
                        at.galvozo.galvozo.model.QuestionnaireAnswer questionnaireAnswered = questionnaireDataSource.getAllQUuestionsWithID(questionnaire.type);
                        for (Map.Entry<String, String> entry:questionnaireAnswered.answers.entrySet()) {
                            Timber.i("%s : %s", entry.getKey(), entry.getValue()) ;
                        }

                    }catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        questionnaireDataSource.close();
                    }

                }
            }
        }
    }

    /**
     *  method to request fifile from cc
     */
    private void requestFifFile(){
        // Nothing is requested without a selected record. The package list is replaced before the
        // request, so packages from an earlier request are dropped and the new ones start from an
        // empty list.
        if(examinationOverviewActivity!=null && examinationOverviewActivity.selectedRecord!=null) {
            fifPackageList = new ArrayList<>();

            examinationOverviewActivity.bt_cc_events.requestFifFile(examinationOverviewActivity.selectedRecord.index);
        }
    }
/**
 *  callen when a new fif status message (fif file package) was received
*/
    @Override
    public void newFiFStatus(FIFPackage fifPackage) {
        Timber.i("Got fif file package ");
        if(fifPackage!=null){
            // Packages are appended in arrival order, which is the order createFifFile receives
            // them in. A null package is ignored, with no progress change.
            fifPackageList.add(fifPackage);
            updateDownloadStatus(fifPackage.getPercentage());

            // Only the last package triggers the build. It is posted to mHandel, so the file is
            // written after this callback returns rather than inside it.
            if(fifPackage.isLast()){
               mHandel.post(createFifFile);
            }
        }
    }
}
