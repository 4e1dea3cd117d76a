/*
 * Checks for and reads files in the app's private storage through the activity instance; these
 * files serve as the banner image cache.
 */
package app.banner2;

import dk.torlatro.android.PMActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileStore
{
  public static boolean fileExists(String filename)
  {
    return PMActivity.instance.getFileStreamPath(filename).exists();
  }

  public static byte[] readFile(String filename)
  {
    try
    {
      FileInputStream fis = PMActivity.instance.openFileInput(filename);

      //read bytes from storage
      byte[] buffer = new byte[512];
      int read;

      ByteArrayOutputStream os = new ByteArrayOutputStream(buffer.length);

      // Reads in 512-byte chunks until read returns -1; any IOException, including a missing file,
      // yields null instead.
      while ((read = fis.read(buffer)) >= 0)
        os.write(buffer, 0, read);

      fis.close();

      return os.toByteArray();
    }
    catch (IOException e)
    {
      return null;
    }
  }
}
