/*
 * Shows one examination and lets the user act on it in one of two modes chosen by isExpert. An
 * examination arrives through a factory, setExamination, newExamination or the saved state, and
 * setUpViews then fills the injected views, adds a row per sleep or BBS questionnaire and picks
 * which buttons show. In expert mode start fetches the examination's downloads, offers the PDF
 * ones in a DownloadPicker and opens the chosen file from local storage or after downloading it,
 * while delete asks for confirmation and deletes on the server. In person mode start launches the
 * QR scan or the running examination when BluetoothUtil.checkBluetooth passes, and otherwise asks
 * to enable Bluetooth.
 */
package at.galvozo.galvozo.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.api.RESTAPI;
import at.galvozo.galvozo.api.enpoint.ExpertEndpoint;
import at.galvozo.galvozo.model.Examination;
import at.galvozo.galvozo.model.ExaminationDownload;
import at.galvozo.galvozo.model.Questionnaire;
import at.galvozo.galvozo.ui.picker.DownloadPicker;
import at.galvozo.galvozo.util.DateUtil;
import at.galvozo.galvozo.util.ExamManager;
import at.galvozo.galvozo.util.FileHelper;
import at.galvozo.galvozo.util.bt.BluetoothUtil;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.gc.materialdesign.widgets.Dialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

/**
 * Shows the detail  of an examination
 */
public class ExaminationDetailFragment extends Fragment implements Callback<List<ExaminationDownload>>, DownloadPicker.OnDownLoadSelectedListener {
    /**
     * Key under which the examination is saved to state and passed as an Intent extra to
     * QRScanActivity.
     */
    public static final String KEY_EXAM = "at.galvozo.galvozo.ui.ExaminationDetailFragment.KEY_EXAM";
    private static final String KEY_EXPERT = "at.galvozo.galvozo.ui.ExaminationDetailFragment.KEY_EXPERT";
    /**
     * Written to the saved state, so an instance recreated through the no-arg constructor keeps
     * the mode it was first built with.
     */
    boolean isExpert = true;
    /**
     * The shown examination; null until a factory, setter or state restore supplies one, and
     * setUpViews is skipped while it stays null.
     */
    Examination examination;

    @InjectView(R.id.exam_detail_ll_settings)
    LinearLayout ll_settings;
    @InjectView(R.id.exam_detail_rl_settings)
    RelativeLayout rl_settings;
    @InjectView(R.id.exam_detail_v_settings)
    View v_settings;
    @InjectView(R.id.exam_detail_et_planned_starttime)
    EditText et_planned_starttime;
    @InjectView(R.id.exam_detail_et_exam_length)
    EditText et_length;
    @InjectView(R.id.exam_detail_cb_cc)
    CheckBox cb_cc_tp;
    @InjectView(R.id.exam_detail_btn_start)
    Button btn_start;
    @InjectView(R.id.exam_detail_rl_tan)
    RelativeLayout rl_tan;
    @InjectView(R.id.exam_detail_tv_tan)
    TextView tv_tan;
    @InjectView(R.id.exam_detail_btn_delete)
    Button btn_delete;

    /**
     * Text views of the rows made per qualifying questionnaire; both arrays are sized to all
     * questionnaire settings, so slots past the number of sleep and BBS entries stay null.
     */
    TextView[] tvs_questionnaire_type;
    TextView[] tvs_questionnaire_times;

    LayoutInflater inflater;
    /**
     * Shared by all instances and bound to the looper of the thread that first loads this class;
     * used to defer file handling after a picker selection.
     */
    static Handler mHandel = new Handler();


    /**
     * Person mode with no examination yet; one is supplied later, for instance through
     * newExamination.
     */
    public static ExaminationDetailFragment getInstancePerson() {
        ExaminationDetailFragment examinationDetailFragment = new ExaminationDetailFragment();
        examinationDetailFragment.isExpert = false;
        return examinationDetailFragment;
    }

    /**
     * Shortcut that always builds a person-mode fragment for the given examination.
     */
    public static ExaminationDetailFragment getInstance(Examination examination) {
        ExaminationDetailFragment erf = new ExaminationDetailFragment();
        erf.examination = examination;
        erf.isExpert = false;
        return erf;
    }


    public static ExaminationDetailFragment getInstance(Examination examination, boolean isExpert) {
        ExaminationDetailFragment erf = new ExaminationDetailFragment();
        erf.examination = examination;
        erf.isExpert = isExpert;
        return erf;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // putSerializable requires Examination to be Serializable; both values are read back in
        // onViewStateRestored.
        outState.putSerializable(KEY_EXAM, examination);
        outState.putBoolean(KEY_EXPERT, isExpert);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // This runs after onCreateView, so the restored examination is drawn here, as
            // setExamination does.
            isExpert = savedInstanceState.getBoolean(KEY_EXPERT);
            setExamination((Examination) savedInstanceState.getSerializable(KEY_EXAM));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_examination_detail,
                container, false);
        ButterKnife.inject(this, v);

        // Start stays hidden until setUpViews decides; without an examination, or when not
        // attached, it remains hidden.
        btn_start.setVisibility(View.INVISIBLE);
        // Covers the factory path, where the examination is set before the view exists; setters
        // called later draw through setUpViews themselves.
        if (examination != null && getActivity() != null) {
            setUpViews();
        }
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    public void newExamination() {
        // Requires the host to be a MainPersonActivity; any other host makes this cast throw
        // ClassCastException.
        examination = ((MainPersonActivity) getActivity()).getSelectedExamination();
        if (examination != null) {
            setUpViews();
        }
    }

    public void setExamination(Examination examination) {
        this.examination = examination;
        // A null examination is stored but leaves the views as they were. setUpViews writes to the
        // injected views, so with an attached activity this needs onCreateView to have run.
        if (examination != null) {
            setUpViews();
        }
    }

    private void setUpViews() {
        if (getActivity() != null) {
            inflater = LayoutInflater.from(getActivity());
            createAndInlcudeQuestionnaires();
            et_planned_starttime.setText(examination.getEraliestStartTime());
            et_length.setText(String.format(getResources().getString(R.string.duration), examination.getDuration()));
            cb_cc_tp.setChecked(examination.hasCC());
            /**
             * check if expert or person
             */
            rl_tan.setVisibility(isExpert ? View.VISIBLE : View.GONE);
            if (isExpert) {
                tv_tan.setText(examination.tan);
                // A finished examination relabels start to offer the results download, which
                // startExam performs in expert mode; any other status hides start and shows
                // delete.
                if (examination.status == Examination.STATUS_DONE) {
                    btn_start.setVisibility(View.VISIBLE);
                    btn_start.setText(getActivity().getString(R.string.download_results));
                } else if (examination != null) {
                    btn_start.setVisibility(View.INVISIBLE);
                    btn_delete.setVisibility(View.VISIBLE);
                }
            } else {
                // Person mode always shows start, which begins the examination.
                btn_start.setVisibility(View.VISIBLE);
            }

        }
    }

    private void createAndInlcudeQuestionnaires() {
        // Clearing first keeps repeated setUpViews calls, such as after a state restore, from
        // stacking duplicate rows.
        ll_settings.removeAllViews();
        if (examination.questionnaire_settings != null && examination.questionnaire_settings.size() > 0) {
            setQuestionVisibel(true);
            tvs_questionnaire_times = new TextView[examination.questionnaire_settings.size()];
            tvs_questionnaire_type = new TextView[examination.questionnaire_settings.size()];
            int i = 1;
            RelativeLayout rl;
            for (Questionnaire q : examination.questionnaire_settings) {
                // Only sleep and BBS questionnaires get a row; i counts rows, so with settings
                // [SLEEP, other, BBS] rows fill slots 0 and 1 and slot 2 stays null.
                if (q.type == Questionnaire.Q_BBS || q.type == Questionnaire.Q_SLEEP) {
                    rl = (RelativeLayout) inflater.inflate(R.layout.inc_questionnaire_line_filled, null);
                    tvs_questionnaire_type[i - 1] = (TextView) rl.findViewById(R.id.exam_detail_tv_questionaire_name);
                    tvs_questionnaire_type[i - 1].setText(q.getName(getActivity().getBaseContext()));
                    tvs_questionnaire_times[i - 1] = (TextView) rl.findViewById(R.id.exam_detail_tv_questionaire_time);
                    tvs_questionnaire_times[i - 1].setText(DateUtil.getDateString(q.getStarttimeTs(), "HH:mm"));
                    ll_settings.addView(rl);
                    i++;
                }
            }
        } else {
            setQuestionVisibel(false);
        }
    }

    private void setQuestionVisibel(boolean visibel) {
        // All three settings views switch together; GONE also frees the space they take.
        rl_settings.setVisibility(visibel ? View.VISIBLE : View.GONE);
        ll_settings.setVisibility(visibel ? View.VISIBLE : View.GONE);
        v_settings.setVisibility(!visibel ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.exam_detail_btn_delete)
    public void deleteExam(View v) {
        // Nothing is deleted until the accept button is pressed; cancel just closes the dialog.
        Dialog dialog = new Dialog(getActivity(), getString(R.string.delete_exam), getString(R.string.ask_delete_examinatio));
        dialog.addCancelButton(getString(R.string.cancel));
        dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment may be detached by the time the user accepts, so the request is
                // sent only while an activity is attached.
                if (getActivity() != null) {
                    RESTAPI.createService(ExpertEndpoint.class, ((BasicActivity) getActivity()).userAccountManager).deleteExamination(ExaminationDetailFragment.this.examination.e_id, new DeleteResultHandler());
                }
            }
        });
        dialog.show();
        dialog.getButtonAccept().setText(getString(R.string.delete_exam));
    }


    @OnClick(R.id.exam_detail_btn_start)
    public void startExam(View v) {
        if (isExpert) {
            // In expert mode start means fetch results; this fragment is the callback, so the
            // reply lands in success or failure below.
            RESTAPI.createService(ExpertEndpoint.class, ((BasicActivity) getActivity()).userAccountManager).getExaminationDownloadList(examination.e_id, this);
        } else {

            // check if device has bluetooth
            if (BluetoothUtil.checkBluetooth()) {
                Intent intent;
                // scan QR code first if exam has cc
                if (examination.hasCC()) {
                    // With CC, QRScanActivity receives the examination under KEY_EXAM; without it
                    // the exam is started here through ExamManager with the current minute as
                    // start time, and ExaminationActivity is opened with no extras.
                    intent = new Intent(getActivity(), QRScanActivity.class);
                    intent.putExtra(KEY_EXAM, examination);
                } else {
                    long starttime = DateUtil.getCurrantMinuteTs();
                    intent = new Intent(getActivity(), ExaminationActivity.class);
                    ExamManager emanager = new ExamManager(getActivity());
                    emanager.startExam("", examination, starttime, getActivity().getBaseContext());

                }
                startActivity(intent);
                // The host activity is finished, so back does not return to this detail screen.
                getActivity().finish();
            } else {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Bluetooth is not usable, so the system is asked to enable it and nothing starts
                // on this tap.
                startActivityForResult(enableBtIntent, 567);
            }
        }
    }

    /**
     * Keeps entries whose file name ends in .pdf, case-insensitively: report.PDF stays, raw.csv is
     * dropped. Order is kept, the input is left unchanged and an empty list gives an empty list.
     */
    private List<ExaminationDownload> filterDownloadList(List<ExaminationDownload> allDownLoads) {
        List<ExaminationDownload> filteredDownloads = new ArrayList<>();
        for (ExaminationDownload ed : allDownLoads) {
            if (ed.getFileName().toLowerCase().endsWith(".pdf")) {
                filteredDownloads.add(ed);
            }
        }
        return filteredDownloads;
    }

    @Override
    public void success(List<ExaminationDownload> examinationDownloads, Response response) {
        Timber.i("get downloads successfull %s", examinationDownloads.size());
        // Anything but HTTP 200, or a detached fragment, ends silently. Only PDF entries reach the
        // picker, and with none a toast reports that there are no results yet.
        if (response.getStatus() == 200 && getActivity() != null) {
            List<ExaminationDownload> filteredList = filterDownloadList(examinationDownloads);
            if (filteredList != null && filteredList.size() > 0) {
                DownloadPicker downloadPicker = DownloadPicker.newInstance(filteredList, this);
                downloadPicker.show(getActivity().getSupportFragmentManager(), "Downloads");
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_results_yet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        Timber.e("get Downloads failed %s", error.getLocalizedMessage());
        RESTAPI.checkIfNetworkError(error, getActivity());
    }

    @Override
    public void onDownloadSelected(ExaminationDownload examinationDownload) {
        // The choice is handled in a later message on the shared handler rather than inside the
        // picker's callback.
        mHandel.post(new HandleFileDownload(examinationDownload));
    }

    /**
     * Opens a chosen download, using a stored copy when FileHelper finds one under the same file
     * name and fetching it otherwise.
     */
    public class HandleFileDownload implements Runnable {
        ExaminationDownload examinationDownload;

        public HandleFileDownload(ExaminationDownload examinationDownload) {
            this.examinationDownload = examinationDownload;
        }

        @Override
        public void run() {
            File file = FileHelper.checkIfFileExists(examinationDownload.getFileName(), getActivity());
            if (file != null) {
                FileHelper.openFile(file, getActivity());
            } else {
                // The file is fetched using the download's own base URL and path.
                RESTAPI.createService(ExpertEndpoint.class, ((BasicActivity) getActivity()).userAccountManager, examinationDownload.baseUrl, false).getExaminationDownload(examinationDownload.path, new Callback<Response>() {
                    @Override
                    public void success(Response ignoredResponse, Response response) {
                        Timber.i("got file successfull");
                        byte[] bytes = null;
                        try {
                            // The whole body is read into memory, saved under the download's file
                            // name and opened; an IO error is only printed, so the user sees
                            // nothing.
                            bytes = FileHelper.getBytesFromStream(response.getBody().in());
                            File file = FileHelper.saveBytesToFile(bytes, examinationDownload.getFileName(), getActivity());
                            if (file != null) {
                                FileHelper.openFile(file, getActivity());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Timber.e("got file failed %s", error.getLocalizedMessage());
                    }
                });

            }
        }
    }

    /**
     * Handles the server's delete reply: on HTTP 200 with an attached activity it shows a toast,
     * sets RESULT_OK on the host and finishes it, and failures go to the network error check.
     */
    private class DeleteResultHandler implements Callback<Examination> {

        @Override
        public void success(Examination examinations, Response response) {
            Timber.e("Successful to delete examination");
            if (response.getStatus() == 200 && getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.delete_examination_successfull), Toast.LENGTH_SHORT).show();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            Timber.e("Failed to delete examination ");
            RESTAPI.checkIfNetworkError(error, getActivity());
        }
    }
}
