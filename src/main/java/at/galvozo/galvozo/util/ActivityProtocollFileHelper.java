package at.galvozo.galvozo.util;

import android.content.Context;

import at.galvozo.galvozo.model.ProtokollEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import timber.log.Timber;

/**
 * Writes the activity protocol for the upload: one line per activity with its start, its end and
 * its four-digit activity id, separated by ";", e.g.
 * "2016-03-05T22:10:00;2016-03-05T23:15:00;0000".
 */
public class ActivityProtocollFileHelper {

    private static final String AP_FILE_NAME = "activity_protocol.csv";
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * An entry stores only its end; it starts where the one before it ended, and the first one at
     * starttime.
     */
    public static File createAPFile(List<ProtokollEntry> entries, long starttime, Context context) {
        File file = new File(context.getFilesDir(), AP_FILE_NAME);
        StringBuilder builder = new StringBuilder();
        long start = starttime;
        for (ProtokollEntry entry : entries) {
            builder.append(DateUtil.getDateString(start, TIME_FORMAT)).append(';');
            builder.append(DateUtil.getDateString(entry.endtime, TIME_FORMAT)).append(';');
            builder.append(entry.getActivtyID()).append('\n');
            start = entry.endtime;
        }
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                outputStream.write(builder.toString().getBytes("UTF-8"));
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            Timber.e("Writing the activity protocol failed %s", e.getMessage());
        }
        return file;
    }
}
