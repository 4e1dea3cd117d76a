/*
 * Reads values back from a named file in the app's private storage through a buffered
 * DataInputStream. open returns null when the file cannot be opened. Each read method swallows IO
 * errors and returns -1, or null for strings, so callers cannot tell an error from a stored -1.
 */
package app.storage;

import dk.torlatro.android.PMActivity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public final class DataFileReader {

    public DataInputStream input;

    private DataFileReader() {
    }

    public static DataFileReader open(String fileName) {
        DataFileReader reader = new DataFileReader();
        try {
            FileInputStream file = PMActivity.instance.openFileInput(fileName);
            reader.input = new DataInputStream(new BufferedInputStream(file));
            return reader;
        } catch (IOException e) {
            return null;
        }
    }

    public final long readLong() {
        try {
            return input.readLong();
        } catch (IOException e) {
            return (long) -1;
        }
    }

    public final String readString() {
        try {
            return input.readUTF();
        } catch (IOException e) {
            return null;
        }
    }

    public final short readShort() {
        try {
            return input.readShort();
        } catch (IOException e) {
            return (short) -1;
        }
    }
}
