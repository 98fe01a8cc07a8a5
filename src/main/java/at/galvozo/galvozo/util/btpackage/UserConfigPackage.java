/*
 * Decodes and re-encodes the device's user configuration record exchanged over Bluetooth, and lets
 * it pass between Android components as a Parcelable. isByteSizeValid accepts only a 52-byte frame
 * and checks a CRC16 over its bytes 3 to 48 against the checksum stored in bytes 49 and 50. Only
 * on a match does it call setValues to fill the public fields. getRawUserConfig goes the other
 * way, packing the fields into a 48-byte block that ends in a fresh CRC16, and setRecordTime
 * changes one field before packing. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package at.galvozo.galvozo.util.btpackage;

import android.os.Parcel;
import android.os.Parcelable;

import at.galvozo.galvozo.util.CRC16;
import at.galvozo.galvozo.util.bt.BT_Convert_Util;

import java.util.Arrays;

import timber.log.Timber;

/**
 * Every field sits three bytes later in a received frame than in the block built by
 * getRawUserConfig: for example flags is frame byte 14 but block byte 11, and the year is frame
 * bytes 41 and 42 but block bytes 38 and 39.
 */
public class UserConfigPackage extends BasicBluetoothPackage implements Parcelable
{
    /**
     * struct version of user_config structure
     */
    public byte struct_version;
    /* 10 bytes  */
    public String hardware_id;/*MAX 10 Chars */
    /**
     * config flags
     * Reserved[1:7]
     * WaiteStart, 1 = device is started later than
     * SystemTime:MonitorTime
     * Monitor mode, 1 = autstart
     * Rec mode, 1 = ext ecg, 0 = internal
     */
    public byte flags;
    /**
     * Shutdown time after start,
     * shutdown_hr=0 & shutdown_min =0
     * => no automatic shutdown
     * !remind if flags : waite start =1
     * - monitor time after start is waited until monitor is started
     * 1 => 1 hours, 3=3 hours
     */
    public byte shutdown_hr;
    /**
     * 1 => 1 min, 5,=5min
     */
    public byte shutdown_min;
    /**
     * Mode change TIME after start, if mode change is active in  flags[0]
     * monitor_hr=0 & monitor_min =0
     * => immediately after start go to monitor
     * 1 => 1 hours, 3=3 hours
     */
    public byte monitor_hr;
    /**
     * 1 => 1 min, 5,=5min
     */
    public byte monitor_min;
    /* 20 bytes  */
    public String patient_name;/*MAX 20  Chars */
    /**
     * 1-255  calculated divider for internal channels
    1 means => rawhr = 250 etc*/
    public byte uch_Divider_raw;
    /**
     * 1-30 ==> acc period is (acc_peroid+1) * 4ms
     */
    public byte uch_Divider_acc;

    /* RTC Config */
    public short rtc_ui_year;     /**< Range 0-4095 */
    public byte rtc_ui_month;    /**< Range 1-12 */
    public byte rtc_ui_day;      /**< Range 1-31 */
    public byte rtc_ui_day_week; /**< Range 1-7 */
    public byte rtc_ui_hour;     /**< Range 0-24 */
    public byte rtc_ui_mins;     /**< Range 0-59 */
    public byte rtc_ui_sec;      /**< Range 0-59 */



    /** check CRC*/
    public short crc;


    public UserConfigPackage()
    {
        super();
    }




    /**
     * Returns false for any length other than 52 and leaves every field untouched. When the length
     * fits but the checksum differs, crc already holds the received value while the other fields
     * keep their old contents, so crc alone does not show whether a frame was accepted.
     */
    @Override
    public boolean isByteSizeValid(Byte[] bytes)
    {
        boolean valid = false;
        Timber.i("UserConfigPackage %s", bytes.length );
        if( bytes.length == 52 ){
            crc =  BT_Convert_Util.getShort(bytes[49], bytes[50]);
            // Bytes 3 to 48 are the 46 bytes the checksum covers, the same span that
            // getRawUserConfig checksums at block offsets 0 to 45.
            Byte[] userconfig = Arrays.copyOfRange( bytes,3,49);
            // The cast makes both sides of the comparison 16-bit signed values.
            short crcCheck = (short) CRC16.getCRC(userconfig);
            Timber.i("CRC check length %s,  %s==%s = %s", userconfig.length, crc, crcCheck, crc == crcCheck );
            if( crc == crcCheck ){
                setValues( bytes );
                valid = true;
            }

        }

        return valid;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("UserConfigPackage{");
        sb.append("struct_version=").append(struct_version);
        sb.append(", hardware_id='").append(hardware_id).append('\'');
        sb.append(", flags=").append(flags);
        sb.append(", shutdown_hr=").append(shutdown_hr);
        sb.append(", shutdown_min=").append(shutdown_min);
        sb.append(", monitor_hr=").append(monitor_hr);
        sb.append(", monitor_min=").append(monitor_min);
        sb.append(", patient_name='").append(patient_name).append('\'');
        sb.append(", uch_Divider_raw=").append(uch_Divider_raw);
        sb.append(", uch_Divider_acc=").append(uch_Divider_acc);
        sb.append(", rtc_ui_year=").append(rtc_ui_year);
        sb.append(", rtc_ui_month=").append(rtc_ui_month);
        sb.append(", rtc_ui_day=").append(rtc_ui_day);
        sb.append(", rtc_ui_day_week=").append(rtc_ui_day_week);
        sb.append(", rtc_ui_hour=").append(rtc_ui_hour);
        sb.append(", rtc_ui_mins=").append(rtc_ui_mins);
        sb.append(", rtc_ui_sec=").append(rtc_ui_sec);
        sb.append(", crc=").append(crc);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Reads fixed offsets with no length check, so it relies on isByteSizeValid having confirmed
     * 52 bytes first. hardware_id always comes from the 10 bytes at 4 to 13 and patient_name from
     * the 20 bytes at 19 to 38, whatever text length they hold.
     */
    @Override
    protected void setValues(Byte[] bytes)
    {
        Timber.i("bytes user_cnofig %s", Arrays.toString(bytes));
        struct_version = bytes[3];
        hardware_id = BT_Convert_Util.getString( Arrays.copyOfRange( bytes,4,14) );/*MAX 10 Chars */
        flags = bytes[14];
        shutdown_hr = bytes[15];
        shutdown_min = bytes[16];
        monitor_hr = bytes[17];
        monitor_min = bytes[18];
        patient_name = BT_Convert_Util.getString( Arrays.copyOfRange(bytes,19,39) );/*MAX 20  Chars */
        uch_Divider_raw = bytes[39];
        uch_Divider_acc = bytes[40];

       /* RTC Config */
        rtc_ui_year = BT_Convert_Util.getShort(bytes[41],bytes[42]);     /**< Range 0-4095 */
        rtc_ui_month = bytes[43];    /**< Range 1-12 */
        rtc_ui_day = bytes[44];      /**< Range 1-31 */
        rtc_ui_day_week = bytes[45]; /**< Range 1-7 */
        rtc_ui_hour = bytes[46];     /**< Range 0-24 */
        rtc_ui_mins = bytes[47];     /**< Range 0-59 */
        rtc_ui_sec = bytes[48];      /**< Range 0-59 */


    }

    /**
     * Only the low 8 bits of durationHr survive the cast, so 300 becomes 44 and 256 becomes 0.
     * shutdown_min is left as it is, and the returned block carries a CRC that includes the new
     * hour.
     */
    public Byte[] setRecordTime(int durationHr){
        shutdown_hr = (byte) durationHr;
        return getRawUserConfig();
    }

    /**
     * Builds the 46-byte configuration followed by its two CRC bytes, without the three leading
     * bytes and the trailing byte of a received frame. The crc field is not updated here.
     */
    public Byte[] getRawUserConfig(){
        Byte[] newConfig = new Byte[48];
        newConfig[0] = struct_version;
        byte[] hardwarebytes = BT_Convert_Util.string2bytes(hardware_id);/*MAX 10 Chars */
        // The id is cut to its first 10 bytes or padded with zeros, so "AB" fills offsets 1 and 2
        // and leaves 3 to 10 as zero, keeping every later offset fixed.
        for( int i = 0 ; i< 10 ; i++){
            if( i < hardwarebytes.length ){
                newConfig[i+1] = hardwarebytes[i];
            }else{
                newConfig[i+1] = (byte) 0;
            }

        }
        newConfig[11] = flags;
        newConfig[12] = shutdown_hr;
        newConfig[13] = shutdown_min;
        newConfig[14] = monitor_hr;
        newConfig[15] = monitor_min;
/*MAX 20  Chars */
        byte[] patientnamebytes = BT_Convert_Util.string2bytes(patient_name);
        // Same fixed-width rule for the name: 20 bytes at offsets 16 to 35, cut or zero-padded.
        for( int i = 0 ; i< 20 ; i++){
            if( i < patientnamebytes.length ){
                newConfig[i+16] = patientnamebytes[i];
            }else{
                newConfig[i+16] = (byte) 0;
            }

        }
        newConfig[36] = uch_Divider_raw;
        newConfig[37] = uch_Divider_acc;

        /* RTC Config */
        byte[] yearbyter = BT_Convert_Util.short2bytes(rtc_ui_year);     /**< Range 0-4095 */
        newConfig[38] = yearbyter[0];
        newConfig[39] = yearbyter[1];
        newConfig[40] = rtc_ui_month;    /**< Range 1-12 */
        newConfig[41] = rtc_ui_day;      /**< Range 1-31 */
        newConfig[42] = rtc_ui_day_week; /**< Range 1-7 */
        newConfig[43] = rtc_ui_hour;     /**< Range 0-24 */
        newConfig[44] = rtc_ui_mins;     /**< Range 0-59 */
        newConfig[45] = rtc_ui_sec;      /**< Range 0-59 */

        // The CRC covers offsets 0 to 45, everything written so far; slots 46 and 47 are still
        // null at this point and stay out of it.
        Byte[] userconfig = Arrays.copyOfRange( newConfig,0,46);
        byte[] crnewbytes = BT_Convert_Util.short2bytes( (short) CRC16.getCRC(userconfig) );

        newConfig[46] = crnewbytes[0];
        newConfig[47] = crnewbytes[1];


        return newConfig;
    }



    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Inside this method the name flags means the int parameter, so the config flags are written
     * through this.flags. The year and crc go in as boxed values through writeValue, which the
     * Parcel constructor must read back with readValue at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByte(this.struct_version);
        dest.writeString(this.hardware_id);
        dest.writeByte(this.flags);
        dest.writeByte(this.shutdown_hr);
        dest.writeByte(this.shutdown_min);
        dest.writeByte(this.monitor_hr);
        dest.writeByte(this.monitor_min);
        dest.writeString(this.patient_name);
        dest.writeByte(this.uch_Divider_raw);
        dest.writeByte(this.uch_Divider_acc);
        dest.writeValue( rtc_ui_year);     /**< Range 0-4095 */
        dest.writeByte(this.rtc_ui_month);    /**< Range 1-12 */
        dest.writeByte(this.rtc_ui_day);      /**< Range 1-31 */
        dest.writeByte(this.rtc_ui_day_week); /**< Range 1-7 */
        dest.writeByte(this.rtc_ui_hour);     /**< Range 0-24 */
        dest.writeByte(this.rtc_ui_mins);     /**< Range 0-59 */
        dest.writeByte(this.rtc_ui_sec);      /**< Range 0-59 */
        dest.writeValue( crc);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote; changing one order without the other
     * shifts every later field. The boxed Short from readValue is unboxed into the short fields.
     */
    protected UserConfigPackage(Parcel in)
    {
        this.struct_version = in.readByte();
        this.hardware_id = in.readString();
        this.flags = in.readByte();
        this.shutdown_hr = in.readByte();
        this.shutdown_min = in.readByte();
        this.monitor_hr = in.readByte();
        this.monitor_min = in.readByte();
        this.patient_name = in.readString();
        this.uch_Divider_raw = in.readByte();
        this.uch_Divider_acc = in.readByte();
        this.rtc_ui_year = (Short) in.readValue(Short.class.getClassLoader());     /**< Range 0-4095 */
        this.rtc_ui_month = in.readByte();    /**< Range 1-12 */
        this.rtc_ui_day = in.readByte();      /**< Range 1-31 */
        this.rtc_ui_day_week = in.readByte(); /**< Range 1-7 */
        this.rtc_ui_hour = in.readByte();     /**< Range 0-24 */
        this.rtc_ui_mins = in.readByte();     /**< Range 0-59 */
        this.rtc_ui_sec = in.readByte();      /**< Range 0-59 */
        this.crc = (Short) in.readValue(Short.class.getClassLoader());
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<UserConfigPackage> CREATOR = new Parcelable.Creator<UserConfigPackage>()
    {
        @Override
        public UserConfigPackage createFromParcel(Parcel source)
        {
            return new UserConfigPackage(source);
        }

        @Override
        public UserConfigPackage[] newArray(int size)
        {
            return new UserConfigPackage[size];
        }
    };
}
