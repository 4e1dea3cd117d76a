/*
 * Reads big-endian values from an app-private file through a buffered DataInputStream. open
 * returns null when the file cannot be opened.
 */
package app.bits;

import dk.torlatro.android.PMActivity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class SaveReader {
	
	public DataInputStream input;
	
	private SaveReader(){}
	
	public static SaveReader open(String name){
		SaveReader reader = new SaveReader();
		
		try {
            reader.input = new DataInputStream(new BufferedInputStream(PMActivity.instance.openFileInput(name)));            
        } catch (IOException e) {
        	reader = null;
        }
        return reader;
	}
	
	/**
	 * Every read returns -1, or null for strings, when the underlying read fails.
	 */
	public final long readLong(){
		long value = -1;
		
		try {
			value = input.readLong();
		} catch (IOException e) { }
		return value;
	}
	
	public final String readString(){
		String value = null;
		
		try {
			value = input.readUTF();
		} catch (IOException e) { }
		return value;
	}
	
	public final short readShort(){
		short value = -1;
		
		try {
			value = input.readShort();
		} catch (IOException e) { }
		return value;
	}
}
