/*
 * Describes a questionnaire by its numeric type. getName supplies the localized label, and
 * starttime is kept as an ISO string.
 */
package at.galvozo.galvozo.model;

import android.content.Context;

import at.galvozo.galvozo.R;
import at.galvozo.galvozo.util.DateUtil;

import java.io.Serializable;

/**
 * Model for a questionnaire
 */

public class Questionnaire implements Serializable {

    public static final int Q_SLEEP = 118;
    public static final int Q_BBS = 124;

    public int type;
    public boolean done;
    public String name;
    public String finishdate;

    public String starttime;

    public Questionnaire(int type, boolean done, String name) {
        this.type = type;
        this.done = done;
        this.name = name;
    }

    public Questionnaire(int type, String date) {
        this.type = type;
        this.done = false;
        this.name = "";
        this.starttime = date;
    }

    /**
     * Only Q_BBS and Q_SLEEP have labels; any other type returns an empty string.
     */
    public String getName(Context context) {
        if (type == Q_BBS) {
            return context.getString(R.string.q_bbs);
        }else if(type == Q_SLEEP) {
            return context.getString(R.string.q_hri);
        }
        return "";
    }

    /**
     * starttime must match yyyy-MM-dd'T'HH:mm:ss to be parsed into a timestamp.
     */
    public long getStarttimeTs(){
        return DateUtil.getTSFromString(starttime, "yyyy-MM-dd'T'HH:mm:ss");
    }
}
