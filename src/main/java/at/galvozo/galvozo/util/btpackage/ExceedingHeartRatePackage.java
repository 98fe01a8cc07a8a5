/*
 * Holds a heart-rate report of a package index, an interval, a beat count and a maximum valid
 * rate, all taken from a fixed 13-byte frame. isByteSizeValid checks the length and then fills
 * every field through setValues. The Parcelable methods carry the same four fields across Android
 * components.
 */
package at.galvozo.galvozo.util.btpackage;

import android.os.Parcel;
import android.os.Parcelable;

import at.galvozo.galvozo.util.bt.BT_Convert_Util;

public class ExceedingHeartRatePackage extends BasicBluetoothPackage implements Parcelable {

    int packageIndex;
    short interval;
    byte numberRecognizesBeats;
    short maxValidHeartRate;

    public ExceedingHeartRatePackage() {
    }

    @Override
    public void setValues(Byte[] bytes) {
        // Layout: bytes 3 to 6 are the index, 7 and 8 the interval, 9 the beat count, 10 and 11
        // the maximum rate; bytes 0 to 2 and 12 are not read.
        this.packageIndex = BT_Convert_Util.getInt(bytes[3], bytes[4], bytes[5], bytes[6]);
        this.interval = BT_Convert_Util.getShort(bytes[7], bytes[8]);
        this.numberRecognizesBeats = bytes[9];
        this.maxValidHeartRate = BT_Convert_Util.getShort(bytes[10], bytes[11]);
    }

    @Override
    public String toString() {
        return "ExceedingHeartRatePackage{" +
                "interval=" + interval +
                ", packageIndex=" + packageIndex +
                ", numberRecognizesBeats=" + numberRecognizesBeats +
                ", maxValidHeartRate=" + maxValidHeartRate +
                '}';
    }

    @Override
    public boolean isByteSizeValid(Byte[] bytes) {
        if (bytes.length != 13) {
            return false;
        } else {
            setValues(bytes);
            return true;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the private Parcel constructor: int, boxed Short, byte, boxed Short.
        dest.writeInt(this.packageIndex);
        dest.writeValue(this.interval);
        dest.writeByte(this.numberRecognizesBeats);
        dest.writeValue(this.maxValidHeartRate);
    }

    private ExceedingHeartRatePackage(Parcel in) {
        this.packageIndex = in.readInt();
        // readValue returns the boxed Short written by writeValue; the cast and unboxing restore
        // the primitive.
        this.interval = (Short) in.readValue(short.class.getClassLoader());
        this.numberRecognizesBeats = in.readByte();
        this.maxValidHeartRate = (Short) in.readValue(short.class.getClassLoader());
    }

    public static final Parcelable.Creator<ExceedingHeartRatePackage> CREATOR = new Parcelable.Creator<ExceedingHeartRatePackage>() {
        @Override
        public ExceedingHeartRatePackage createFromParcel(Parcel source) {
            return new ExceedingHeartRatePackage(source);
        }

        @Override
        public ExceedingHeartRatePackage[] newArray(int size) {
            return new ExceedingHeartRatePackage[size];
        }
    };
}
