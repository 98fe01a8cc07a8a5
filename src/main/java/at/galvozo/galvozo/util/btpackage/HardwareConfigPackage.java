/*
 * Turns a 43-byte Bluetooth frame of hardware configuration values into fields, and lets the
 * result travel between Android components as a Parcelable. A caller creates an empty instance and
 * passes the frame to isByteSizeValid, which checks the length and only then calls setValues.
 * setValues reads fixed offsets from byte 3 onward, then computes a CRC16 over the payload and
 * logs whether it equals the received crc. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, because CREATOR rebuilds an object by reading them back in
 * sequence.
 */
package at.galvozo.galvozo.util.btpackage;

import android.os.Parcel;
import android.os.Parcelable;

import at.galvozo.galvozo.util.CRC16;
import at.galvozo.galvozo.util.bt.BT_Convert_Util;

import java.util.Arrays;

import timber.log.Timber;

public class HardwareConfigPackage extends BasicBluetoothPackage  implements Parcelable {
    /**
     * Read from bytes 38 and 39, the last payload field before the checksum bytes.
     */
    public short deletesPerSec;
    /**
     * Built from the single byte at offset 3.
     */
    public String struct_version;
    /**
     * Built from the ten bytes at offsets 4 to 13.
     */
    public String hwid;
    /**
     * Start of five two-byte fields at offsets 14 to 23, each pair passed to getShort in ascending
     * offset order.
     */
    short i_dig_min_acc;
    short i_real_min_acc;
    short i_dig_max_acc;
    short i_real_max_acc;
    short ui_rate_acc;

    /**
     * These two battery values come from bytes 24 to 27, and the raw group that follows takes
     * offsets 28 to 37.
     */
    short i_dig_max_bat;
    short i_real_max_bat;
    short i_dig_min_raw;
    short i_real_min_raw;
    short i_dig_max_raw;
    short i_real_max_raw;
    short ui_rate_raw;
    /**
     * Holds the value decoded from bytes 40 and 41. It is only compared and logged, and is never
     * used to reject the frame.
     */
    public int crc;

    /**
     * Leaves every field at its default until isByteSizeValid succeeds.
     */
    public HardwareConfigPackage() {


    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("HardwareConfigPackage{");
        sb.append("deletesPerSec=").append(deletesPerSec);
        sb.append(", struct_version='").append(struct_version).append('\'');
        sb.append(", hwid='").append(hwid).append('\'');
        sb.append(", i_dig_min_acc=").append(i_dig_min_acc);
        sb.append(", i_real_min_acc=").append(i_real_min_acc);
        sb.append(", i_dig_max_acc=").append(i_dig_max_acc);
        sb.append(", i_real_max_acc=").append(i_real_max_acc);
        sb.append(", ui_rate_acc=").append(ui_rate_acc);
        sb.append(", i_dig_max_bat=").append(i_dig_max_bat);
        sb.append(", i_real_max_bat=").append(i_real_max_bat);
        sb.append(", i_dig_min_raw=").append(i_dig_min_raw);
        sb.append(", i_real_min_raw=").append(i_real_min_raw);
        sb.append(", i_dig_max_raw=").append(i_dig_max_raw);
        sb.append(", i_real_max_raw=").append(i_real_max_raw);
        sb.append(", ui_rate_raw=").append(ui_rate_raw);
        sb.append(", crc=").append(crc);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Returns true only for exactly 43 bytes and fills the fields as a side effect. Any other
     * length, including an empty array, returns false and leaves the object untouched.
     */
    @Override
    public boolean isByteSizeValid(Byte[] bytes) {
        boolean result = false;
        Timber.i("HardwareConfigPackage %s",bytes.length);
        // setValues reads up to offset 41, so this check keeps shorter frames from throwing
        // ArrayIndexOutOfBoundsException. Byte 42 is accepted but never read.
        if (bytes.length == 43) {
            setValues(bytes);
            result = true;
        }
        return result;
    }

    /**
     * Has no length check of its own and must be given at least 42 elements. Byte elements are
     * unboxed, so a null entry throws NullPointerException.
     */
    @Override
    protected void setValues(Byte[] bytes) {
        Timber.i("bytes hwconfig %s", Arrays.toString(bytes));

            struct_version = BT_Convert_Util.getString(new byte[]{bytes[3]});
            // copyOfRange excludes its end index, so the range 4 to 14 yields ten elements.
            hwid = BT_Convert_Util.getString(Arrays.copyOfRange(bytes, 4, 14));
            i_dig_min_acc = BT_Convert_Util.getShort(bytes[14], bytes[15]);
            i_real_min_acc = BT_Convert_Util.getShort(bytes[16], bytes[17]);
            i_dig_max_acc = BT_Convert_Util.getShort(bytes[18], bytes[19]);
            i_real_max_acc = BT_Convert_Util.getShort(bytes[20], bytes[21]);
            ui_rate_acc = BT_Convert_Util.getShort(bytes[22], bytes[23]);

            i_dig_max_bat = BT_Convert_Util.getShort(bytes[24], bytes[25]);
            i_real_max_bat = BT_Convert_Util.getShort(bytes[26], bytes[27]);
            i_dig_min_raw = BT_Convert_Util.getShort(bytes[28], bytes[29]);
            i_real_min_raw = BT_Convert_Util.getShort(bytes[30], bytes[31]);
            i_dig_max_raw = BT_Convert_Util.getShort(bytes[32], bytes[33]);
            i_real_max_raw = BT_Convert_Util.getShort(bytes[34], bytes[35]);
            ui_rate_raw = BT_Convert_Util.getShort(bytes[36], bytes[37]);
            deletesPerSec = BT_Convert_Util.getShort(bytes[38], bytes[39]);
            crc = BT_Convert_Util.getShort(bytes[40], bytes[41]);

            // Offsets 3 to 39 give 37 bytes, covering struct_version through deletesPerSec and
            // leaving out the two crc bytes.
            Byte[] checkbytes = Arrays.copyOfRange(bytes, 3, 40);
            int crcCheck = CRC16.getCRC(checkbytes);
            // The comparison is only logged. A mismatch neither throws nor changes the return
            // value of isByteSizeValid.
            Timber.i("CRC check length %s,  %s==%s = %s", checkbytes.length, Integer.toHexString(crc), Integer.toHexString(crcCheck), (crc == crcCheck));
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
        // writeValue boxes each short as a Short with a type tag, so the constructor can read it
        // back with readValue and a Short cast. The order here must match that constructor field
        // by field.
        dest.writeValue(this.deletesPerSec);
        dest.writeString(this.struct_version);
        dest.writeString(this.hwid);
        dest.writeValue(this.i_dig_min_acc);
        dest.writeValue(this.i_real_min_acc);
        dest.writeValue(this.i_dig_max_acc);
        dest.writeValue(this.i_real_max_acc);
        dest.writeValue(this.ui_rate_acc);
        dest.writeValue(this.i_dig_max_bat);
        dest.writeValue(this.i_real_max_bat);
        dest.writeValue(this.i_dig_min_raw);
        dest.writeValue(this.i_real_min_raw);
        dest.writeValue(this.i_dig_max_raw);
        dest.writeValue(this.i_real_max_raw);
        dest.writeValue(this.ui_rate_raw);
        dest.writeInt(this.crc);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, and unboxes each Short from
     * readValue into a primitive field.
     */
    protected HardwareConfigPackage(Parcel in) {
        this.deletesPerSec = (Short) in.readValue(Short.class.getClassLoader());
        this.struct_version = in.readString();
        this.hwid = in.readString();
        this.i_dig_min_acc = (Short) in.readValue(Short.class.getClassLoader());
        this.i_real_min_acc = (Short) in.readValue(Short.class.getClassLoader());
        this.i_dig_max_acc = (Short) in.readValue(Short.class.getClassLoader());
        this.i_real_max_acc = (Short) in.readValue(Short.class.getClassLoader());
        this.ui_rate_acc = (Short) in.readValue(Short.class.getClassLoader());
        this.i_dig_max_bat = (Short) in.readValue(Short.class.getClassLoader());
        this.i_real_max_bat = (Short) in.readValue(Short.class.getClassLoader());
        this.i_dig_min_raw = (Short) in.readValue(Short.class.getClassLoader());
        this.i_real_min_raw = (Short) in.readValue(Short.class.getClassLoader());
        this.i_dig_max_raw = (Short) in.readValue(Short.class.getClassLoader());
        this.i_real_max_raw = (Short) in.readValue(Short.class.getClassLoader());
        this.ui_rate_raw = (Short) in.readValue(Short.class.getClassLoader());
        this.crc = in.readInt();
    }

    /**
     * Parcelable requires this creator so Android can recreate instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<HardwareConfigPackage> CREATOR = new Parcelable.Creator<HardwareConfigPackage>() {
        @Override
        public HardwareConfigPackage createFromParcel(Parcel source) {
            return new HardwareConfigPackage(source);
        }

        @Override
        public HardwareConfigPackage[] newArray(int size) {
            return new HardwareConfigPackage[size];
        }
    };
}
