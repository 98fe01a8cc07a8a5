package at.galvozo.galvozo.util;

import android.content.Context;
import android.content.SharedPreferences;

import at.galvozo.galvozo.model.Examination;
import at.galvozo.galvozo.model.Questionnaire;
import at.galvozo.galvozo.util.questionnaire.QuestionnaireStartHelper;

/**
 * Keeps the running examination of a person in its own shared preferences, so every new
 * ExamManager, in any screen or service, sees what an earlier one saved.
 */
public class ExamManager {

    //data for shared preferences
    private static final String SHARE_PREF = "at.galvozo.galvozo.util.ExamManager.SHARE_PREF";
    private static final String KEY_EXAMINATION = "at.galvozo.galvozo.util.ExamManager.KEY_EXAMINATION";
    private static final String KEY_STARTTIME = "at.galvozo.galvozo.util.ExamManager.KEY_STARTTIME";
    private static final String KEY_DEVICENAME = "at.galvozo.galvozo.util.ExamManager.KEY_DEVICENAME";
    private static final String KEY_DONE = "at.galvozo.galvozo.util.ExamManager.KEY_DONE";
    private static final String KEY_CANCELED = "at.galvozo.galvozo.util.ExamManager.KEY_CANCELED";
    private static final String KEY_UPLOAD = "at.galvozo.galvozo.util.ExamManager.KEY_UPLOAD";

    SharedPreferences sharedPreferences;

    /** the running examination, null if none is stored **/
    public Examination examination;
    /** start of the examination in ms, at minute resolution **/
    public long starttime;
    /** bluetooth name of the CC, empty for an examination without CC **/
    public String devicename;

    /**
     * Init an ExamManager with the stored examination
     * @param context
     */
    public ExamManager(Context context) {
        sharedPreferences = context.getSharedPreferences(SHARE_PREF, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(KEY_EXAMINATION, null);
        examination = (json != null) ? Examination.getExamination(json) : null;
        starttime = sharedPreferences.getLong(KEY_STARTTIME, 0);
        devicename = sharedPreferences.getString(KEY_DEVICENAME, "");
    }

    /**
     * Starts a new examination: stores it with its start time and device and arms the reminder of
     * the first open questionnaire
     */
    public void startExam(String devicename, Examination examination, long starttime, Context context) {
        this.devicename = devicename;
        this.examination = examination;
        this.starttime = starttime;
        // The flags of an earlier examination are cleared with it.
        sharedPreferences.edit()
                .putString(KEY_EXAMINATION, examination.getJSONString())
                .putLong(KEY_STARTTIME, starttime)
                .putString(KEY_DEVICENAME, devicename)
                .putBoolean(KEY_DONE, false)
                .putBoolean(KEY_CANCELED, false)
                .putBoolean(KEY_UPLOAD, false)
                .apply();
        checkIfQuestionnaireLeft(examination, context);
    }

    /**
     * Saves the examination after its questionnaires were changed
     */
    public void updateExam() {
        sharedPreferences.edit().putString(KEY_EXAMINATION, examination.getJSONString()).apply();
    }

    public boolean hasExam() {
        return examination != null;
    }

    /**
     * @return true once the examination is done or canceled
     */
    public boolean isFinished() {
        // The flags are read from the preferences, so a change made by another ExamManager is seen.
        return sharedPreferences.getBoolean(KEY_DONE, false) || isCanceled();
    }

    public void setDone(Context context) {
        sharedPreferences.edit().putBoolean(KEY_DONE, true).apply();
    }

    /**
     * @return true if every questionnaire of the examination is done (also if it has none)
     */
    public boolean allDone() {
        if (examination.questionnaire_settings != null) {
            for (Questionnaire q : examination.questionnaire_settings) {
                if (!q.done) return false;
            }
        }
        return true;
    }

    /**
     * Arms the reminder for the first questionnaire that is not done. The alarm carries its
     * position in questionnaire_settings, which QuestionnaireActivity opens.
     */
    public void checkIfQuestionnaireLeft(Examination examination, Context context) {
        if (examination.questionnaire_settings == null) return;
        for (int i = 0; i < examination.questionnaire_settings.size(); i++) {
            Questionnaire q = examination.questionnaire_settings.get(i);
            if (!q.done) {
                QuestionnaireStartHelper.setQuestionnaireStart(context, q.getStarttimeTs(), i);
                return;
            }
        }
    }

    public void setCanceled(Context context) {
        sharedPreferences.edit().putBoolean(KEY_CANCELED, true).apply();
    }

    public boolean isCanceled() {
        return sharedPreferences.getBoolean(KEY_CANCELED, false);
    }

    public void setReadyForUpload(Context context) {
        sharedPreferences.edit().putBoolean(KEY_UPLOAD, true).apply();
    }

    public boolean isReadyForUpload() {
        return sharedPreferences.getBoolean(KEY_UPLOAD, false);
    }

    /**
     * Removes the examination and all its data
     */
    public void stopExam() {
        sharedPreferences.edit().clear().apply();
        examination = null;
        starttime = 0;
        devicename = "";
    }

    public String getPersonID() {
        return String.valueOf(examination.pid);
    }

    public String getExaminationID() {
        return String.valueOf(examination.e_id);
    }

    /**
     * @return the start time as yyyy-MM-dd'T'HH:mm:ss, as the upload sends it
     */
    public String getStartTime() {
        return DateUtil.getDateString(starttime, "yyyy-MM-dd'T'HH:mm:ss");
    }
}
