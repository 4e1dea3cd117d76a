/*
 * Keeps one byte blob in the private file PMDATA: write replaces its contents, and read returns
 * the whole file, or null when it cannot be read.
 */
package app.storage2;

import android.content.Context;
import dk.torlatro.android.PMActivity;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

//  DataStore
public final class DataStore
{
    //  fileName
    private static String fileName = "PMDATA";

    //  write
    public static void write( byte[] data )
    {

        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE truncates the file, so each write replaces the previous blob.
            fos = PMActivity.instance.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(data);
        } catch (IOException ex) {
        } finally {
            closeQuietly(fos);
        }
    }

    //  closeQuietly
    private static void closeQuietly( Closeable c )
    {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ex) {
        }
    }

    //  read
    public static byte[] read()
    {
        //  read from file
        return readFile( fileName );
    }

    //  readFile
    private static byte[] readFile( String fileName )
    {
        //  create result
        byte[] result = null;

        //  create stream
        FileInputStream fis = null;

        //  try to open
        try
        {
            //  open and read bytes
            fis = PMActivity.instance.openFileInput(fileName);

            int bufSize = 512;
            byte [] buffer = new byte[bufSize];
            int len;

            ByteArrayOutputStream bos = new ByteArrayOutputStream(bufSize);
            // read returns -1 only at end of file, so the loop gathers the whole file in 512-byte
            // chunks; an empty file yields an empty array, not null.
            while ((len = fis.read(buffer)) >= 0) {
                bos.write(buffer, 0, len);
            }

            result = bos.toByteArray();
        }
        catch ( IOException e )
        {
        }
        finally
        {
            // This runs on every path, including a failed open where fis is still null.
            closeQuietly(fis);
        }

        //  return
        return result;
    }
}
