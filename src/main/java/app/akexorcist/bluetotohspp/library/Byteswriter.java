/*
 * Collects byte buffers with their capture time and direction, then writes them as a
 * semicolon-separated text file in the external Download folder. Each addBytes call appends one
 * BytesPackage, and writeFile later turns every package, in the order added, into one line of time
 * offset, hex bytes and read/write.
 */
package app.akexorcist.bluetotohspp.library;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class Byteswriter {
    private static final String LOG_TAG = "Byteswriter";
    private static final String FileName = "communication_%s.csv";

    ArrayList<BytesPackage> bytesPackages = new ArrayList<>();

    public Byteswriter() {

    }

    public void addBytes(byte[] buffer, boolean in) {
        bytesPackages.add(new BytesPackage(buffer, in));
    }

    public boolean writeFile() {
        // Offsets are measured from the first package, so at least one addBytes call must come
        // first; on an empty list get(0) throws.
        long inittimestamp = bytesPackages.get(0).timestamp;
        Log.d(LOG_TAG, "Write File");
        File file = new File(getStorageDir(), String.format(FileName, System.currentTimeMillis()));
        Log.d(LOG_TAG, String.format("file size before %s", file.length()));
        // The stream is closed also when a write fails.
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            for (BytesPackage bytespackage : bytesPackages) {
                outputStream.write(bytespackage.toString(inittimestamp).getBytes("ISO-8859-1"));
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "write failed");
            e.printStackTrace();
            return false;
        }
        Log.d(LOG_TAG, String.format("file size after %s", file.length()));
        return true;
    }

    public File getStorageDir() {
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/Download");
        // mkdirs also returns false when the folder already exists, so this log line alone does
        // not mean the folder is missing.
        if (!file.mkdirs()) {
            Log.e(LOG_TAG, "Directory not created");
        }

        return file;
    }

    public class BytesPackage {
        long timestamp;
        byte[] buffer;
        boolean in;

        public BytesPackage(byte[] buffer, boolean in) {
            timestamp = System.currentTimeMillis();
            this.buffer = buffer;
            this.in = in;
        }

        @Override
        public String toString(){
            return String.format("%s;%s;%s\n", timestamp, getBytes(), (in)?"read":"write");
        }


        public String toString(long inittimestamp){
            // With packages at 1000 and 1250 ms and an initial timestamp of 1000, the lines start
            // with 0 and 250.
            return String.format("%s;%s;%s\n", timestamp-inittimestamp, getBytes(), (in)?"read":"write");
        }

        public String getBytes() {
            StringBuilder stringBuilder = new StringBuilder();

            for(int i = 0; i< buffer.length; i++ ){
                if(i>0){
                    stringBuilder.append(",");
                }
                // Masking with 0xFF keeps each value in 0 to 255, so byte -1 prints as ff; a
                // buffer {0x0a, -1} gives "0a,ff".
                stringBuilder.append(String.format("%02x", (buffer[i]&0xFF)));
            }
            return stringBuilder.toString();
        }
    }

}
