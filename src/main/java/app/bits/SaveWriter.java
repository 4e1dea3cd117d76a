/*
 * Writes values to an app-private file through a buffered DataOutputStream, replacing the file's
 * contents. open returns null on failure, and write errors are ignored.
 */
package app.bits;

import android.content.Context;
import dk.torlatro.android.PMActivity;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveWriter {
	
	/**
	 * Buffered, so bytes reach the file only once the caller flushes or closes output.
	 */
	public DataOutputStream output;
	
	private SaveWriter(DataOutputStream out){
		output = out;
	}
	
	public static SaveWriter open(String name){
		SaveWriter writer = null;
		DataOutputStream stream = null;
		
		try {
			stream = new DataOutputStream(new BufferedOutputStream(PMActivity.instance.openFileOutput(name, Context.MODE_PRIVATE)));
			writer = new SaveWriter(stream);
        } catch (IOException e) { }
        return writer;
	}
	
	public final void writeString(String text){
		try {
			output.writeUTF(text);
		} catch (IOException e) { }
	}
	
	public final void writeShort(short value){
		try {
			output.writeShort(value);
		} catch (IOException e) { }
	}
}
