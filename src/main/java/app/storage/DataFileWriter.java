/*
 * Writes values to a named file in the app's private storage through a buffered DataOutputStream,
 * in the format DataFileReader reads. Opening with mode 0 replaces any existing file. Write errors
 * are ignored, and buffered bytes reach the file only when a caller flushes or closes output.
 */
package app.storage;

import dk.torlatro.android.PMActivity;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class DataFileWriter {

    public DataOutputStream output;

    private DataFileWriter(DataOutputStream stream) {
        this.output = stream;
    }

    public static DataFileWriter open(String fileName) {
        try {
            FileOutputStream file = PMActivity.instance.openFileOutput(fileName, 0);
            return new DataFileWriter(new DataOutputStream(new BufferedOutputStream(file)));
        } catch (IOException e) {
            return null;
        }
    }

    public final void writeString(String text) {
        try {
            output.writeUTF(text);
        } catch (IOException e) {
        }
    }

    public final void writeShort(short value) {
        try {
            output.writeShort(value);
        } catch (IOException e) {
        }
    }
}
