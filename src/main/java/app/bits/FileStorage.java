/*
 * Stores one byte array as the app-private file "PMDATA" and reads it back whole. writeFile
 * replaces the file's contents and ignores IOException; readSaveData returns null when the file
 * cannot be opened or read.
 */
package app.bits;

import android.content.Context;
import dk.torlatro.android.PMActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileStorage {
	
	private static String fileName = "PMDATA";
	
	public static void writeFile(byte[] data) {
        try {
        	FileOutputStream out = PMActivity.instance.openFileOutput(fileName, Context.MODE_PRIVATE);
        	try {
        		// Opened without append mode, so each write replaces the previous contents.
        		out.write(data);
        	} finally {
        		out.close();
        	}
        } catch (IOException e) {} 
    }
	
	public static byte[] readSaveData() {
        return readFile(fileName);
    }
    
    /**
     * Reads in 512-byte chunks until read returns -1, collecting them into one array; a missing
     * file raises FileNotFoundException, an IOException, so it yields null.
     */
    private static byte[] readFile(String name) {
    	
        try {
        	FileInputStream in = PMActivity.instance.openFileInput(name);
        	try {
                byte[] buffer = new byte[512];
                int count;
                
                ByteArrayOutputStream bytes = new ByteArrayOutputStream(buffer.length);
                while (true) {
                	count = in.read(buffer);
                    if (count < 0) {
                    	break;
                    }
                    bytes.write(buffer, 0, count);
                }
                return bytes.toByteArray();
        	} finally {
        		in.close();
        	}
        } catch (IOException e) {
        	return null;
        }
    }
	
}
