package app.bits;

import android.content.Context;
import dk.torlatro.android.PMActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileStorage {
	
	/**
	 * All save data lives in this one private file, and each write replaces it whole.
	 */
	private static String fileName = "PMDATA";
	
	public static void writeFile(byte[] A_data) {
        String A_fileName = fileName;        
        try {
        	// Errors are ignored, so a failed save leaves the caller unaware.
        	FileOutputStream var_dout = PMActivity.instance.openFileOutput(A_fileName, Context.MODE_PRIVATE);
        	try {
        		var_dout.write(A_data);
        	} finally {
        		var_dout.close();
        	}
        } catch (IOException e) {} 
    }
	
	public static byte[] readSaveData() {
        return readFile(fileName);
    }
    
    /**
     * Returns null if the file is missing or unreadable. An empty file gives an empty array.
     */
    private static byte[] readFile(String A_fileName) {
    	
        try {
        	FileInputStream var_din = PMActivity.instance.openFileInput(A_fileName);
        	try {
                byte[] var_buffer = new byte[512];
                int var_readBytes;
                
                ByteArrayOutputStream var_baos = new ByteArrayOutputStream(var_buffer.length);
                // Reads in 512-byte chunks until read returns -1 at end of file.
                while (true) {
                	var_readBytes = var_din.read(var_buffer);
                    if (var_readBytes < 0) {
                    	break;
                    }
                    var_baos.write(var_buffer, 0, var_readBytes);
                }
                return var_baos.toByteArray();
        	} finally {
        		var_din.close();
        	}
        } catch (IOException e) {
        	return null;
        }
    }
	
}
