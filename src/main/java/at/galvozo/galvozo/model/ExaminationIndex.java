/*
 * Represents one row of the examination overview, built either from raw fields or from an
 * Examination, and can be passed between Android components as a Parcelable. Each entry keeps a
 * display date string next to date_ts, a timestamp parsed from it, so that filterList can compare
 * dates numerically. filterList keeps only the entries that pass the status, date range and name
 * checks together.
 */
package at.galvozo.galvozo.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Overview entry of an examination
 */

public class ExaminationIndex implements Parcelable {

    public int id;
    public String date;
    public int status;
    public String name;
    public long date_ts;
    public String type;

    public ExaminationIndex(int id, String date, String name, int status, String type) {
        this.id = id;
        this.date = date;
        this.name = name;
        this.status = status;
        this.type = type;
        this.date_ts = DateUtil.getTSFromString(date, "dd.MM.yyyy");
    }

    /**
     * Unlike the first constructor, this one leaves type null; ts must be in dd.MM.yyyy form for
     * date_ts.
     */
    public ExaminationIndex(String name, int exam_id, String ts, int status) {
        this.status  = status;
        this.name = name;
        this.id = exam_id;
        this.date_ts = DateUtil.getTSFromString(ts, "dd.MM.yyyy");
        this.date = ts;
    }

    /**
     * The display date is earliest_time reformatted to dd.MM.yyyy HH:mm, while date_ts is parsed
     * from the raw ISO value, so both describe the same instant.
     */
    public ExaminationIndex(Examination e, Context context){
        this.status = e.status;
        this.name = e.internal_id;
        this.id = e.e_id;
        this.date_ts = DateUtil.getTSFromString(e.earliest_time, "yyyy-MM-dd'T'HH:mm:ss");
        this.date = e.getEraliestStartTime();
        this.type = getType(e, context);
    }

    /**
     * Joins the CC label and each questionnaire's localized name with commas, adding a separator
     * only once the text is non-empty. CC with two questionnaires gives three comma-separated
     * labels; without CC, the first questionnaire name starts the text.
     */
    private String getType(Examination e, Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(e.hasCC() ? context.getString(R.string.cc_and_tp_short) : "");
        if(e.questionnaire_settings != null && e.questionnaire_settings.size() > 0){
            for(Questionnaire q : e.questionnaire_settings){
                if(!builder.toString().isEmpty()){
                    builder.append(", ");
                }
                builder.append(q.getName(context));
            }
        }
        return builder.toString();
    }

    /**
     * filter list of examinations for filter settings
     * @param original original list
     * @param filtersetting filter settings to apply
     * @return new filtered list
     */
    public static List<ExaminationIndex> filterList(List<ExaminationIndex> original, Filtersetting filtersetting) {
        List<ExaminationIndex> filteredElements = new ArrayList<>();
        // The filter's from and to strings are parsed once here, before the loop, rather than once
        // per entry.
        long fromts = DateUtil.getTSFromString(filtersetting.from, "dd.MM.yyyy");
        long tots =  DateUtil.getTSFromString(filtersetting.to, "dd.MM.yyyy");
        for (ExaminationIndex e : original) {
            if (checkStatus(filtersetting.status, e) && checkDate(fromts, tots, e) && checkPerson(filtersetting.names, e)) {
                filteredElements.add(e);
            }
        }
        return filteredElements;
    }

    private static boolean checkStatus(int status, ExaminationIndex e) {
        // A status below 1, such as the default 0 in Filtersetting, disables this check.
        return status < 1 || e.status == status;
    }

    private static boolean checkDate(long from, long to, ExaminationIndex e) {
        // Both days are inclusive: to is the midnight that starts the last day, which counts up to
        // the next midnight.
        return e.date_ts >= from && e.date_ts < DateUtil.getDateTSWithOffset(Calendar.DAY_OF_MONTH, 1, to);
    }

    private static boolean checkPerson(List<String> names , ExaminationIndex e) {
        // An empty name list lets every entry pass; otherwise the entry's name must match one of
        // the names exactly.
        return names.size() > 0 ? names.contains(e.name) : true;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, type, date, status, name,
     * date_ts. Changing one side without the other scrambles the values.
     */
    private ExaminationIndex(Parcel in) {
        id = in.readInt();
        type = in.readString();
        date = in.readString();
        status = in.readInt();
        name = in.readString();
        date_ts = in.readLong();
    }

    public static final Creator<ExaminationIndex> CREATOR = new Creator<ExaminationIndex>() {
        @Override
        public ExaminationIndex createFromParcel(Parcel in) {
            return new ExaminationIndex(in);
        }

        @Override
        public ExaminationIndex[] newArray(int size) {
            return new ExaminationIndex[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(date);
        dest.writeInt(status);
        dest.writeString(name);
        dest.writeLong(date_ts);
    }
}
