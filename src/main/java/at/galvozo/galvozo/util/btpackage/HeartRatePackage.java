/*
 * Decodes a 16-byte heart-rate frame into a package index, RR time, amplitude and sample rate. The
 * class is Parcelable so the result can be passed between Android components. isByteSizeValid
 * checks the length before setValues reads fixed offsets.
 */
package at.galvozo.galvozo.util.btpackage;

import android.os.Parcel;
import android.os.Parcelable;

import at.galvozo.galvozo.util.bt.BT_Convert_Util;

public class HeartRatePackage extends BasicBluetoothPackage  implements Parcelable {
    public int packageIndex;
    public int rrTime;
    public short amplitude;
    public short samplerate;

    @Override
    public String toString() {
        return "HeartRatePackage{" +
                "amplitude=" + amplitude +
                ", packageIndex=" + packageIndex +
                ", rrTime=" + rrTime +
                ", samplerate=" + samplerate +
                '}';
    }

    @Override
    public boolean isByteSizeValid(Byte[] bytes) {
        boolean result = false;
        // The fields span offsets 3 to 14, so only an exact 16-byte frame is parsed, and byte 15
        // is never read.
        if (bytes.length == 16) {
            setValues(bytes);
            result = true;
        }
        return result;
    }

    @Override
    protected void setValues(Byte[] bytes) {
        // Two four-byte ints come from offsets 3–6 and 7–10, then two-byte shorts from 11–12 and
        // 13–14.
        packageIndex = BT_Convert_Util.getInt(bytes[3], bytes[4], bytes[5], bytes[6]);
        rrTime = BT_Convert_Util.getInt(bytes[7], bytes[8], bytes[9], bytes[10]);
        amplitude = BT_Convert_Util.getShort(bytes[11], bytes[12]);
        samplerate = BT_Convert_Util.getShort(bytes[13], bytes[14]);
    }

    public HeartRatePackage() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the Parcel constructor below. Ints use writeInt, while shorts
        // go through writeValue as boxed Short and are cast back when read.
        dest.writeInt(this.packageIndex);
        dest.writeInt(this.rrTime);
        dest.writeValue(this.amplitude);
        dest.writeValue(this.samplerate);
    }

    private HeartRatePackage(Parcel in) {
        this.packageIndex = in.readInt();
        this.rrTime = in.readInt();
        this.amplitude = (Short) in.readValue(Short.class.getClassLoader());
        this.samplerate = (Short) in.readValue(Short.class.getClassLoader());
    }

    public static final Parcelable.Creator<HeartRatePackage> CREATOR = new Parcelable.Creator<HeartRatePackage>() {
        @Override
        public HeartRatePackage createFromParcel(Parcel source) {
            return new HeartRatePackage(source);
        }

        @Override
        public HeartRatePackage[] newArray(int size) {
            return new HeartRatePackage[size];
        }
    };
}
