package at.galvozo.galvozo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedFile;

/**
 * A TypedFile that tells its listener how much of the file has been sent.
 */
public class CountingTypedFile extends TypedFile {

    private static final int BUFFER_SIZE = 4096;

    private final ProgressListener listener;

    public CountingTypedFile(String mimeType, File file, ProgressListener listener) {
        super(mimeType, file);
        this.listener = listener;
    }

    /**
     * Reports after each chunk the percentage of this file sent so far, 0 to 100.
     */
    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long length = file().length();
        long sent = 0;
        FileInputStream in = new FileInputStream(file());
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                sent += read;
                listener.transferred(sent * 100 / length);
            }
        } finally {
            in.close();
        }
    }

    public interface ProgressListener {
        void transferred(long num);
    }
}
