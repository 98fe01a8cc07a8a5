/*
 * Decodes a 42-byte status frame. Offsets 3 to 16 carry package index, sample rates, memory size
 * and battery in the same layout StatusOldPackage reads. The rest of the frame adds a start date
 * and time, two mode bytes, monitor-mode time counters and configured durations. isByteSizeValid
 * checks the length and only then calls setValues. The fields are package-private and are listed
 * by toString.
 */
package at.galvozo.galvozo.util.btpackage;

import at.galvozo.galvozo.util.bt.BT_Convert_Util;

public class StatusPackage extends BasicBluetoothPackage {
    int packageIndex;
    short samplerate;
    short downsamplerate;
    int memorySize;
    short battery;
    /**
     * The start timestamp is a two-byte year at offsets 17–18, then one byte each for month, day,
     * hour, minute and second at 19 to 23.
     */
    short startYear;
    byte startMonth, startDay, startHour, startMinute, startSecond;
    byte operationMode;

    byte deviceMode;
    /**
     * These two are four-byte ints at offsets 26–29 and 30–33.
     */
    int maxTimeMonitorMode;
    int usedTimeMonitotMode;
    /**
     * Single bytes at offsets 34 to 37 hold the hours and minutes of two settings, and
     * ecgDataFrameRateAktive follows at 38.
     */
    byte setTimeMonitorModeH;
    byte setTimeMonitorModeMin;
    byte setTimeRecordModeH;
    byte setTimeRecordModeMin;
    byte ecgDataFrameRateAktive;
    short rawDataSaveRateSDCard;


    @Override
    public boolean isByteSizeValid(Byte[] bytes) {
        boolean result = false;
        // The last field, rawDataSaveRateSDCard, ends at offset 40, so byte 41 is accepted but not
        // read.
        if (bytes.length == 42) {
            setValues(bytes);
            result = true;
        }
        return result;
    }

    @Override
    protected void setValues(Byte[] bytes) {
        // These offsets repeat StatusOldPackage.setValues up to battery, so the two layouts must
        // be edited separately.
        packageIndex = BT_Convert_Util.getInt(bytes[3], bytes[4], bytes[5], bytes[6]);
        samplerate = BT_Convert_Util.getShort(bytes[7], bytes[8]);
        downsamplerate = BT_Convert_Util.getShort(bytes[9], bytes[10]);
        memorySize = BT_Convert_Util.getInt(bytes[11], bytes[12], bytes[13], bytes[14]);
        battery = BT_Convert_Util.getShort(bytes[15], bytes[16]);
        startYear = BT_Convert_Util.getShort(bytes[17], bytes[18]);
        startMonth = bytes[19];
        startDay = bytes[20];
        startHour = bytes[21];
        startMinute = bytes[22];
        startSecond = bytes[23];
        // Two single-byte mode values at offsets 24 and 25 follow the start timestamp.
        operationMode = bytes[24];
        deviceMode = bytes[25];
        maxTimeMonitorMode = BT_Convert_Util.getInt(bytes[26], bytes[27], bytes[28], bytes[29]);
        usedTimeMonitotMode = BT_Convert_Util.getInt(bytes[30], bytes[31], bytes[32], bytes[33]);
        setTimeMonitorModeH = bytes[34];
        setTimeMonitorModeMin = bytes[35];
        setTimeRecordModeH = bytes[36];
        setTimeRecordModeMin = bytes[37];
        ecgDataFrameRateAktive = bytes[38];
        rawDataSaveRateSDCard = BT_Convert_Util.getShort(bytes[39], bytes[40]);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("StatusPackage{");
        sb.append("battery=").append(battery);
        sb.append(", packageIndex=").append(packageIndex);
        sb.append(", samplerate=").append(samplerate);
        sb.append(", downsamplerate=").append(downsamplerate);
        sb.append(", memorySize=").append(memorySize);
        sb.append(", startYear=").append(startYear);
        sb.append(", startMonth=").append(startMonth);
        sb.append(", startDay=").append(startDay);
        sb.append(", startHour=").append(startHour);
        sb.append(", startMinute=").append(startMinute);
        sb.append(", startSecond=").append(startSecond);
        sb.append(", operationMode=").append(operationMode);
        sb.append(", deviceMode=").append(deviceMode);
        sb.append(", maxTimeMonitorMode=").append(maxTimeMonitorMode);
        sb.append(", usedTimeMonitotMode=").append(usedTimeMonitotMode);
        sb.append(", setTimeMonitorModeH=").append(setTimeMonitorModeH);
        sb.append(", setTimeMonitorModeMin=").append(setTimeMonitorModeMin);
        sb.append(", setTimeRecordModeH=").append(setTimeRecordModeH);
        sb.append(", setTimeRecordModeMin=").append(setTimeRecordModeMin);
        sb.append(", ecgDataFrameRateAktive=").append(ecgDataFrameRateAktive);
        sb.append(", rawDataSaveRateSDCard=").append(rawDataSaveRateSDCard);
        sb.append('}');
        return sb.toString();
    }
}
