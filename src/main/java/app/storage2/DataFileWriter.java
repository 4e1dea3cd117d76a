/*
 * Writes typed values to a file in the app's private storage through a buffered DataOutputStream;
 * open returns null on failure, and write errors are dropped.
 */
package app.storage2;

import dk.torlatro.android.PMActivity;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//  writer
public final class DataFileWriter
{
    //  stream
    public DataOutputStream stream;

    //  constructor
    private DataFileWriter( DataOutputStream stream ) {
        //  store
        this.stream = stream;
    }

    //  open
    public static DataFileWriter open( String path )
    {
        DataFileWriter file = null;
        try {
            //  open
            DataOutputStream stream = new DataOutputStream(new BufferedOutputStream(PMActivity.instance.openFileOutput(path, 0)));
            // Mode 0 is Context.MODE_PRIVATE, which replaces any existing file; buffered bytes
            // reach the file only when the public stream is flushed or closed.
            file = new DataFileWriter(stream);
        } catch ( IOException ex ) {
            //  failed
        }

        return file;
    }

    //  writeUTF
    public final void writeUTF( String value )
    {
        try {
            stream.writeUTF(value);
        } catch ( IOException ex ) {
        }
    }

    //  writeShort
    public final void writeShort( short value )
    {
        try {
            stream.writeShort(value);
        }
        catch ( IOException ex ) {
        }
    }
}
