/*
 * Decodes a 44-byte record-info frame into an index, status codes, start and end time strings and
 * a patient name, and carries the result between Android components as a Parcelable. setValues
 * formats both timestamps as year-month-day hour:minute:second text, which checkTimes and
 * setTimeInfo parse back with DateUtil. setTimeInfo has to run before getTimeInfo, because only it
 * fills timeInfo and duration.
 */
package at.galvozo.galvozo.util.btpackage;

import android.os.Parcel;
import android.os.Parcelable;

import at.galvozo.galvozo.util.DateUtil;
import at.galvozo.galvozo.util.bt.BT_Convert_Util;

public class RecordInfoPackage extends BasicBluetoothPackage implements Parcelable {
    public short index;
    byte status;
    byte terminat_code;

    short error_code;
    String starttime;
    String endtime;

    public String patientName;

    String timeInfo;
    String duration;


    /**
     * 10 × 60 × 1000 = 600000, the tolerance applied to both start and end in checkTimes.
     */
    private static final int MAX_TIME_DIFF = 10 * 60 * 1000;//10min in mseconds

    public RecordInfoPackage() {
    }

    /**
     * Sets only the index. Every other field stays null or zero, so checkTimes returns false until
     * the times are parsed.
     */
    public RecordInfoPackage(short i) {
        index = i;
    }

    /**
     * checks that start and endtime fit to the given times. allowed are +- 10 m
     */
    public boolean checkTimes(long starttime_expected, long endtime_expected) {
        // Returns false when either time string is null. Otherwise both differences must be within
        // MAX_TIME_DIFF. For example, an expected start of 1000000 against a parsed 1500000
        // differs by 500000 and passes, while a parsed 1700000 differs by 700000 and fails.
        boolean result = false;
        if (starttime != null && endtime != null) {
            long st = DateUtil.getTSFromString(starttime, "yyyy-MM-dd HH:mm:ss");
            long et = DateUtil.getTSFromString(endtime, "yyyy-MM-dd HH:mm:ss");
            if (Math.abs(starttime_expected - st) <= MAX_TIME_DIFF && Math.abs(endtime_expected - et) <= MAX_TIME_DIFF) {
                result = true;
            }
        }
        return result;
    }

    public String getPatientName() {
        return patientName;
    }

    /**
     * If setTimeInfo has not run, String.format prints both missing values as "null".
     */
    public String getTimeInfo() {
        return String.format("um %s für %s", timeInfo, duration);
    }

    /**
     * Fills duration from the difference between the parsed start and end, and timeInfo from the
     * start reformatted as dd.MM.yyyy HH:mm. Without both times it falls back to an empty timeInfo
     * and "00:00".
     */
    public void setTimeInfo() {
        if (starttime != null && endtime != null) {
            long st = DateUtil.getTSFromString(starttime, "yyyy-MM-dd HH:mm:ss");
            long et = DateUtil.getTSFromString(endtime, "yyyy-MM-dd HH:mm:ss");
            duration = DateUtil.getTimediffString(st, et);
            timeInfo = DateUtil.convertDate(starttime, "yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy HH:mm");
        } else {
            timeInfo = "";
            duration = "00:00";
        }
    }

    @Override
    public boolean isByteSizeValid(Byte[] bytes) {
        boolean result = false;
        // The name field ends at offset 42, so exactly 44 bytes are required, and byte 43 is never
        // read.
        if (bytes.length == 44) {
            setValues(bytes);
            result = true;
        }
        return result;
    }

    @Override
    protected void setValues(Byte[] bytes) {
        index = BT_Convert_Util.getShort(bytes[3], bytes[4]);
        status = bytes[5];
        terminat_code = bytes[6];
        error_code = BT_Convert_Util.getShort(bytes[7], bytes[8]);
        // The year comes from two bytes and is printed as a number. Month, day, hour, minute and
        // second are single bytes passed through DateUtil.addZero. Together they give the text
        // that checkTimes and setTimeInfo parse with yyyy-MM-dd HH:mm:ss.
        starttime = String.format("%s-%s-%s %s:%s:%s", BT_Convert_Util.getShort(bytes[9], bytes[10]), DateUtil.addZero(bytes[11]), DateUtil.addZero(bytes[12]), DateUtil.addZero(bytes[13]), DateUtil.addZero(bytes[14]), DateUtil.addZero(bytes[15]));
        endtime = String.format("%s-%s-%s %s:%s:%s", BT_Convert_Util.getShort(bytes[16], bytes[17]), DateUtil.addZero(bytes[18]), DateUtil.addZero(bytes[19]), DateUtil.addZero(bytes[20]), DateUtil.addZero(bytes[21]), DateUtil.addZero(bytes[22]));

        // Counts up to 20 name bytes from offset 23 and stops at the first zero. With no zero, the
        // name takes offsets 23 to 42.
        int i = 0;
        for (; i < 20; i++) {
            if (bytes[i + 23] == 0) {
                break;
            }
        }
        byte[] b = new byte[i];
        for (int j = 0; j < b.length; j++) {
            b[j] = bytes[j + 23];
        }
        patientName = BT_Convert_Util.getString(b);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("RecordInfoPackage{");
        sb.append("index=").append(index);
        sb.append(", status=").append(status);
        sb.append(", terminat_code=").append(terminat_code);
        sb.append(", error_code=").append(error_code);
        sb.append(", starttime='").append(starttime).append('\'');
        sb.append(", endtime='").append(endtime).append('\'');
        sb.append(", patientName='").append(patientName).append('\'');
        sb.append(", timeInfo='").append(timeInfo).append('\'');
        sb.append(", duration='").append(duration).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor. index and error_code are written as boxed
        // Short and read back with a cast, while status and terminat_code are written as raw
        // bytes.
        dest.writeValue(this.index);
        dest.writeByte(this.status);
        dest.writeByte(this.terminat_code);
        dest.writeValue(this.error_code);
        dest.writeString(this.starttime);
        dest.writeString(this.endtime);
        dest.writeString(this.patientName);
        dest.writeString(this.timeInfo);
        dest.writeString(this.duration);
    }

    protected RecordInfoPackage(Parcel in) {
        this.index = (Short) in.readValue(Short.class.getClassLoader());
        this.status = in.readByte();
        this.terminat_code = in.readByte();
        this.error_code = (Short) in.readValue(Short.class.getClassLoader());
        this.starttime = in.readString();
        this.endtime = in.readString();
        this.patientName = in.readString();
        this.timeInfo = in.readString();
        this.duration = in.readString();
    }

    public static final Parcelable.Creator<RecordInfoPackage> CREATOR = new Parcelable.Creator<RecordInfoPackage>() {
        @Override
        public RecordInfoPackage createFromParcel(Parcel source) {
            return new RecordInfoPackage(source);
        }

        @Override
        public RecordInfoPackage[] newArray(int size) {
            return new RecordInfoPackage[size];
        }
    };
}
