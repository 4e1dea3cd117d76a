/*
 * Reads typed values from a file in the app's private storage through a buffered DataInputStream.
 * open returns null when the file cannot be opened, and each read returns a sentinel instead of
 * throwing.
 */
package app.storage2;

import dk.torlatro.android.PMActivity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

//  reader
public final class DataFileReader
{
    //  stream
    public DataInputStream stream;

    //  constructor
    private DataFileReader() {
    }

    //  open
    public static DataFileReader open(String path)
    {
        DataFileReader file = new DataFileReader();
        try {
            file.stream = new DataInputStream(new BufferedInputStream(PMActivity.instance.openFileInput(path)));
        }
        catch ( IOException ex )
        {
            // A missing file raises FileNotFoundException, which is an IOException, so callers
            // must check for null.
            file = null;
        }

        return file;
    }

    //  readLong
    public final long readLong() {
        long result = -1L;
        try {
            // -1 is returned at end of file or on error, and it cannot be told apart from a stored
            // -1.
            result = this.stream.readLong();
        }
        catch ( IOException ex ) {
        }
        return result;
    }

    //  readUTF
    public final String readUTF()
    {
        String result = null;
        try {
            result = this.stream.readUTF();
        }
        catch ( IOException e ) {
        }
        return result;
    }

    //  readShort
    public final short readShort()
    {
        short result = (short)-1;
        try {
            result = this.stream.readShort();
        }
        catch ( IOException ex ) {
        }
        return result;
    }
}
