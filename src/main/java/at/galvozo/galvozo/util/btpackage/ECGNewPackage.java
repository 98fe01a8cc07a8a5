/*
 * Parses a variable-length ECG frame into a start time, a downsample rate and an array of 16-bit
 * samples, and can pass the result through an Android Parcel. isByteSizeValid reads the payload
 * length from the header, checks that the frame is exactly that length plus 12 bytes, and only
 * then calls setValues, which relies on bytesPerPackage already being set. reverseBitsByte is a
 * standalone helper that mirrors the bit order of one byte.
 */
package at.galvozo.galvozo.util.btpackage;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import at.galvozo.galvozo.util.bt.BT_Convert_Util;

public class ECGNewPackage extends BasicBluetoothPackage implements Parcelable{

    public int absoluteTimeSinceStart;
    public short downSampleRate;
    public short bytesPerPackage;
    public Short[] ecgValues;

    public ECGNewPackage() {
    }

    @Override
    public String toString() {
        return "ECGNewPackage{" +
                "absoluteTimeSinceStart=" + absoluteTimeSinceStart +
                ", downSampleRate=" + downSampleRate +
                ", bytesPerPackage=" + bytesPerPackage +
                '}';
    }

    @Override
    public boolean isByteSizeValid(Byte[] bytes) {
        if(bytes.length >= 12) {
            // Assigned before the total length is checked, so this field changes even when the
            // method then returns false.
            bytesPerPackage =  BT_Convert_Util.getShort(bytes[9], bytes[10]);
        } else {
            return false;
        }
        // Example: bytes 9 and 10 giving 40 require a 52-byte frame, which then yields 20 samples.
        // A negative length can never match, since the array is already at least 12 long.
        if(bytes.length == bytesPerPackage + 12) {
            setValues(bytes);
            return true;
        }
        return false;

    }

    @Override
    protected void setValues(Byte[] bytes) {
        absoluteTimeSinceStart = BT_Convert_Util.getInt(bytes[3], bytes[4], bytes[5], bytes[6]);
        downSampleRate = BT_Convert_Util.getShort(bytes[7], bytes[8]);
        // An odd bytesPerPackage drops its last byte through integer division.
        ecgValues = new Short[bytesPerPackage / 2];
        for (int j = 0; j < bytesPerPackage / 2; j ++) {
            // Each sample passes the later byte of its pair first, the reverse of how the header
            // fields are read; sample j uses bytes 11+2j and 12+2j, so the last sample ends at
            // index bytesPerPackage+10.
            ecgValues[j] =  BT_Convert_Util.getShort(bytes[2 * j + 12], bytes[2 * j + 11]);
        }
    }

    /**
     * Bit i of x is placed at bit 31-i of y, and the shift by 24 then moves it to bit 7-i.
     * Example: 0x01 sets bit 31, y >> 24 gives 0xFFFFFF80 through sign extension, and the mask
     * leaves 0x80.
     */
    public static byte reverseBitsByte(byte x) {
        int intSize = 32;
        int bytSize = 8;
        int y = 0;
        for(int position = intSize -1; position > intSize - bytSize -1; position--)
            y += ((x >> (intSize - position - 1)) & 1) << position;

        return (byte) ((y >> (intSize - bytSize)) & 0xFF);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.absoluteTimeSinceStart);
        // Shorts are written boxed through writeValue, so the constructor reads them back with
        // readValue and a cast to Short, in the same order.
        dest.writeValue(this.downSampleRate);
        dest.writeValue(this.bytesPerPackage);
        dest.writeArray(this.ecgValues);
    }

    private ECGNewPackage(Parcel in) {
        this.absoluteTimeSinceStart = in.readInt();
        this.downSampleRate = (Short) in.readValue(short.class.getClassLoader());
        this.bytesPerPackage = (Short) in.readValue(short.class.getClassLoader());
        // readArray always returns an Object[], so the elements are copied into a Short[]
        Object[] values = in.readArray(short[].class.getClassLoader());
        this.ecgValues = values == null ? null : Arrays.copyOf(values, values.length, Short[].class);
    }

    public static final Parcelable.Creator<ECGNewPackage> CREATOR = new Parcelable.Creator<ECGNewPackage>() {
        @Override
        public ECGNewPackage createFromParcel(Parcel source) {
            return new ECGNewPackage(source);
        }

        @Override
        public ECGNewPackage[] newArray(int size) {
            return new ECGNewPackage[size];
        }
    };
}
