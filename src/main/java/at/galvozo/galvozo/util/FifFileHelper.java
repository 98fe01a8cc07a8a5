package at.galvozo.galvozo.util;

import android.content.Context;

import at.galvozo.galvozo.util.btpackage.FIFPackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import timber.log.Timber;

/**
 * The recording downloaded from the CC device, kept in one file in the app's files folder until
 * it is uploaded.
 */
public class FifFileHelper {

    private static final String FIF_FILE_NAME = "recording.fif";

    /**
     * Writes the data of all packages in the order they arrived. The last package carries no
     * data.
     */
    public static void createFifFile(List<FIFPackage> packages, Context context) {
        File file = getFifFile(context);
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                for (FIFPackage fifPackage : packages) {
                    outputStream.write(fifPackage.getData());
                }
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            Timber.e("Writing the fif file failed %s", e.getMessage());
        }
    }

    /**
     * The file's place, whether or not it has been written yet.
     */
    public static File getFifFile(Context context) {
        return new File(context.getFilesDir(), FIF_FILE_NAME);
    }
}
