package app.bits;

import dk.torlatro.android.PMActivity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class SaveReader {
	
	public DataInputStream input;
	
	private SaveReader(){}
	
	/**
	 * Returns null when the file cannot be opened, so callers must check the result before
	 * reading.
	 */
	public static SaveReader open(String name){
		SaveReader var_reader = new SaveReader();
		
		try {
            var_reader.input = new DataInputStream(new BufferedInputStream(PMActivity.instance.openFileInput(name)));            
        } catch (IOException e) {
        	var_reader = null;
        }
        return var_reader;
	}
	
	/**
	 * Read errors, including end of file, are swallowed: numbers come back as -1 and strings as
	 * null, so a stored -1 looks the same as a failure.
	 */
	public final long readLong(){
		long var_readValue = -1;
		
		try {
			var_readValue = input.readLong();
		} catch (IOException e) { }
		return var_readValue;
	}
	
	public final String readString(){
		String var_readValue = null;
		
		try {
			var_readValue = input.readUTF();
		} catch (IOException e) { }
		return var_readValue;
	}
	
	public final short readShort(){
		short var_readShort = -1;
		
		try {
			var_readShort = input.readShort();
		} catch (IOException e) { }
		return var_readShort;
	}
}
