/*
 * Checks and reads files in the app's private file area. The banner code uses it to cache image
 * bytes.
 */
package app.banner;

import dk.torlatro.android.PMActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileStore {
    public static boolean fileExists(String fileName) {
        return PMActivity.instance.getFileStreamPath(fileName).exists();
    }

    public static byte[] readFile(String fileName) {
        byte[] bs;
        try {
            PMActivity activity = PMActivity.instance;

            // Copies the file in 512-byte chunks into a growing buffer until read returns -1. Any
            // IOException, including one for a missing file, gives null instead.
            FileInputStream is = activity.openFileInput(fileName);
            byte[] buffer = new byte[512];
            ByteArrayOutputStream bos = new ByteArrayOutputStream(512);

            while (true) {
                int read = is.read(buffer);

                if (read < 0) {
                    break;
                }
                bos.write(buffer, 0, read);

            }
            is.close();

            return bos.toByteArray();
        } catch (IOException ex) {
            bs = null;
        }

        return bs;
    }
}
