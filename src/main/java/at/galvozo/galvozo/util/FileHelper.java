package at.galvozo.galvozo.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

/**
 * Downloaded files are kept in the public Download folder, so other apps can open them.
 */
public class FileHelper {

    /**
     * Returns the downloaded file with this name, or null when there is none.
     */
    public static File checkIfFileExists(String fileName, Context context) {
        File file = new File(getDownloadDir(), fileName);
        return file.exists() ? file : null;
    }

    /**
     * Opens the file in an app chosen by its type, e.g. a PDF viewer for ".pdf".
     */
    public static void openFile(File file, Context context) {
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e("No app to open %s", name);
        }
    }

    public static byte[] getBytesFromStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * Returns the written file, or null when it could not be written.
     */
    public static File saveBytesToFile(byte[] data, String fileName, Context context) {
        File file = new File(getDownloadDir(), fileName);
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                outputStream.write(data);
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            Timber.e("Saving %s failed %s", fileName, e.getMessage());
            file = null;
        }
        return file;
    }

    private static File getDownloadDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs returns false when the folder already exists, so its result is not checked.
        dir.mkdirs();
        return dir;
    }
}
