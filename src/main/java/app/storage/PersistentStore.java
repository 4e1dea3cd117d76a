/*
 * Stores one byte array in the fixed private file PMDATA and reads it back whole.
 */
package app.storage;

import dk.torlatro.android.PMActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PersistentStore {

    private static String fileName;

    static {
        PersistentStore.fileName = "PMDATA";
    }

    /**
     * Replaces the file's contents, closing it even if the write fails, and ignores IO errors.
     */
    public static void write(final byte[] data) {
        try {
            final FileOutputStream fileOutputStream = PMActivity.instance.openFileOutput(PersistentStore.fileName, 0);
            try {
                fileOutputStream.write(data);
            } finally {
                fileOutputStream.close();
            }
        } catch (IOException ex) {
        }
    }

    public static byte[] read() {
        return readFile(PersistentStore.fileName);
    }

    /**
     * Reads in 512-byte chunks until read returns -1, collecting them into a growing buffer. A
     * missing file or any IO error yields null, while an empty file yields an empty array.
     */
    private static byte[] readFile(final String file) {
        byte[] data = null;
        try {
            final FileInputStream fileInputStream = PMActivity.instance.openFileInput(file);
            try {
                final byte[] buffer = new byte[512];
                final ByteArrayOutputStream out = new ByteArrayOutputStream(512);
                int bytes;
                while ((bytes = fileInputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytes);
                }
                data = out.toByteArray();
            } finally {
                fileInputStream.close();
            }
        } catch (IOException ex) {
        }
        return data;
    }
}
