/*
 * Records one protocol activity by id and name together with its end time in epoch milliseconds,
 * and formats that time as a clock time or a day for display.
 */
package at.galvozo.galvozo.model;

import at.galvozo.galvozo.util.DateUtil;

import timber.log.Timber;

/**
 * Model of a single protocoll entry
 *
 * endtime holds the end time in unix timestamp
 * activtyID holds the id of the activity
 */

public class ProtokollEntry {

    public long endtime;
    public int activtyID;
    public String activtyName;

    public ProtokollEntry(int id, long endtime, String name) {
        activtyID = id;
        this.endtime = endtime;
        activtyName = name;
    }

    public ProtokollEntry() {
        activtyID = -1;
        this.endtime = System.currentTimeMillis();
        activtyName = "";
    }

    public ProtokollEntry(ProtokollEntry protokollEntry) {
        activtyID = protokollEntry.activtyID;
        endtime = protokollEntry.endtime;
        activtyName = protokollEntry.activtyName;
    }

    public ProtokollEntry(long endtime) {
        activtyID = -1;
        // A zero or negative end time falls back to the current time.
        this.endtime = endtime <= 0 ? System.currentTimeMillis() : endtime;
        activtyName = "";
    }

    public String getEndtime() {
        Timber.i("actvity: %s, time %s", activtyName, endtime);
        return DateUtil.getDateString(this.endtime, "HH:mm");
    }

    public String getDate() {
        return DateUtil.getDateString(this.endtime, "dd.MM.yyyy");
    }

    /**
     * Parses the dd.MM.yyyy HH:mm pattern, so the input carries both day and clock time even
     * though getEndtime returns only HH:mm.
     */
    public void setEndtime(String endtime) {
        this.endtime = DateUtil.getTSFromString(endtime, "dd.MM.yyyy HH:mm");
    }

    /**
     * Left-pads with zeros to at least four characters: 7 gives 0007, while 12345 stays as it is.
     */
    public String getActivtyID() {
        String idstring = String.valueOf(activtyID);
        while (idstring.length() < 4) {
            idstring = "0" + idstring;
        }
        return idstring;
    }

    @Override
    public String toString() {
        return "ProtokollEntry{" +
                "endtime='" + endtime + '\'' +
                ", activtyID=" + activtyID +
                ", activtyName='" + activtyName + '\'' +
                '}';
    }
}
