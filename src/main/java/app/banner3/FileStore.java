package app.banner3;

import dk.torlatro.android.PMActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Provides functions for loading raw binary data.
 */
public final class FileStore {

	/**
	 * Determine whether or not a file exists.
	 * 
	 * @param filename the file to check for
	 * @return true if the file exists; or false if it does not
	 */
	public static boolean fileExists(String filename) {
		return PMActivity.instance.getFileStreamPath(filename).exists();
	}
	
	/**
	 * Read the entire contents of a file.
	 * 
	 * @param filename the file to read
	 * @return the file content if the file was read successfully; or {@code null} if the content could not be read
	 */
	public static byte[] readFile(String filename)
	{
		byte[] content = null;
		try
		{
			FileInputStream input = PMActivity.instance.openFileInput(filename);
			byte[] buffer = new byte[512];
			ByteArrayOutputStream bos = new ByteArrayOutputStream(512);
			int nRead;
			while(true)
			{
				nRead = input.read(buffer);
				if(nRead < 0) break;
				bos.write(buffer, 0, nRead);
			}
			input.close();
			content = bos.toByteArray();
		}
		catch(IOException x) {
		}
		return content;
	}
	
}
