/*
 * Holds one examination as exchanged in JSON through Gson: getExamination parses a document and
 * getJSONString writes the same fields back. Every accessor reads the measurement at index 0 of
 * measurement_settings. Either constructor fills that list with a single entry, and a parsed
 * document must supply it. ExaminationIndex reads status, internal_id, e_id, earliest_time, hasCC
 * and the questionnaires to build a list entry.
 */
package at.galvozo.galvozo.model;

import at.galvozo.galvozo.util.DateUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data model for an examination
 */

public class Examination implements Serializable {

    /**
     * Status codes run from 1 to 5 and are compared as plain ints, so a stored value keeps its
     * meaning only while these numbers stay fixed.
     */
    public static final int STATUS_OPEN = 1;
    public static final int STATUS_INPROGRESS = 2;
    public static final int STATUS_INCOMPLETE = 3;
    public static final int STATUS_EVALUATION_INPROGRESS = 4;
    public static final int STATUS_DONE = 5;

    public int status;
    public String tan = "";
    public int pid;
    public List<MeaserumentSettings> measurement_settings = new ArrayList<>();
    public List<Questionnaire> questionnaire_settings;
    public boolean has_cc_measurement;
    public String internal_id;
    public int e_id;
    public String earliest_time;

    /**
     * Creates an examination that has started: the single measurement gets the duration in seconds
     * and the current time as starttime, and status becomes STATUS_INPROGRESS.
     */
    public Examination(int duration, List<Questionnaire> questionnaire_settings, String earliest_time, boolean has_cc_measurement) {
        measurement_settings.add(new MeaserumentSettings());
        measurement_settings.get(0).duration = duration;
        measurement_settings.get(0).starttime = DateUtil.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss");
        this.questionnaire_settings = questionnaire_settings;
        this.earliest_time = earliest_time;

        this.has_cc_measurement = has_cc_measurement;
        this.status = STATUS_INPROGRESS;
    }

    /**
     * Builds an examination with status STATUS_DONE. noQuestLeft is not read; the extra leading
     * boolean is what separates this overload from the other constructor. No starttime is set on
     * the measurement.
     */
    public Examination(boolean noQuestLeft, int duration, List<Questionnaire> questionnaire_settings, String earliest_time, boolean has_cc_measurement){
        this.status = STATUS_DONE;
        measurement_settings.add(new MeaserumentSettings());
        measurement_settings.get(0).duration = duration;
        this.questionnaire_settings = questionnaire_settings;
        this.earliest_time = earliest_time;

        this.has_cc_measurement = has_cc_measurement;
    }
    public static Examination getExamination(String JSONString) {
        return new Gson().fromJson(JSONString, Examination.class);
    }

    /**
     * Returns the stored duration unchanged, in seconds, whereas getDuration converts it to whole
     * hours.
     */
    public int getDurationInSec() {
        return measurement_settings.get(0).duration;
    }

    public int getDuration() {
        if (measurement_settings != null && measurement_settings.get(0) != null) {
            return measurement_settings.get(0).getDuration();
        } else {
            return 0;
        }
    }

    /**
     * Reformats earliest_time from the ISO pattern it is stored in to the day-first pattern with
     * hours and minutes.
     */
    public String getEraliestStartTime() {
        return DateUtil.convertDate(earliest_time, "yyyy-MM-dd'T'HH:mm:ss", "dd.MM.yyyy HH:mm");
    }

    /**
     * Takes one clock reading and uses it both for the measurement's starttime and for the
     * questionnaire step, so both see the same instant.
     */
    public void startExamAndCheckDates() {
        long now = System.currentTimeMillis();
        measurement_settings.get(0).starttime = DateUtil.getDateString(now, "yyyy-MM-dd'T'HH:mm:ss");
        setQuestionnaireStartdates(now);
    }

    private void setQuestionnaireStartdates(long now) {
        if (questionnaire_settings != null && questionnaire_settings.size() > 0) {
            DateUtil.getTimediffDays(now, DateUtil.getTSFromString(earliest_time, "yyyy-MM-dd'T'HH:mm:ss"));
            for (Questionnaire q : questionnaire_settings) {
                if (q.getStarttimeTs() < now) {}
            }
        }
    }

    public boolean hasCC() {
        return has_cc_measurement;
    }

    public String getQuestString() {
        String questtype = "";
        for(Questionnaire q : questionnaire_settings){
            questtype += ", " + q.name;
        }
        return questtype;
    }
    public class MeaserumentSettings implements Serializable {
        private int duration;
        public String starttime;

        /**
         * @return duration in hours, 24 if no duration is set
         */
        public int getDuration() {
            if (this.duration == 0) {
                return 24;
            } else {
                // Integer division truncates: 7200 seconds gives 2, and 5400 gives 1.
                return duration / 3600;
            }
        }
    }
    public String getJSONString() {
        return new Gson().toJson(this);
    }
}
