/*
 * Saves SaveData.saveBuffer through FileStorage and loads it back, using a little-endian
 * length-prefixed layout.
 */
package app.bits;

import app.currency.tracking.SaveData;

public final class ShortArrayStore {
	
	// layout: 4-byte little-endian count, then each short little-endian
	public static void saveShorts() {
        int i, count;
        byte[] outputBuf;
        
        // A null buffer is stored as a 4-byte file with count 0, e.g. three shorts give a 10-byte
        // file.
        outputBuf = new byte[(SaveData.saveBuffer != null) ? 4 + SaveData.saveBuffer.length * 2 : 4];
        count = (SaveData.saveBuffer == null) ? 0 : SaveData.saveBuffer.length;
        outputBuf[0] = (byte)(count & 0xFF);
        outputBuf[1] = (byte)((count >> 8) & 0xFF);
        outputBuf[2] = (byte)((count >> 16) & 0xFF);
        outputBuf[3] = (byte)((count >> 24) & 0xFF);
        for (i = 0; i < count; i++) {
            // Low byte first, so the short -2 (0xFFFE) is stored as 0xFE 0xFF.
            outputBuf[i * 2 + 4] = (byte)(SaveData.saveBuffer[i] & 0xFF);
            outputBuf[i * 2 + 4 + 1] = (byte)((SaveData.saveBuffer[i] >> 8) & 0xFF);
        }
        FileStorage.writeFile(outputBuf);
    }
	
	/**
	 * Returns false if there is no save file or decoding throws, for example a file shorter than
	 * its count implies. Otherwise it returns true and replaces SaveData.saveBuffer.
	 */
	public static boolean loadShorts() {
		byte[] inputBuf = FileStorage.readSaveData();
        if (inputBuf != null) {
            try {
            	int count = ((inputBuf[0] & 0xFF) + ((inputBuf[1] << 8) & 0xFF00) + ((inputBuf[2] << 16)  & 0xFF0000) + ((inputBuf[3] << 24) & 0xFF000000));
                SaveData.saveBuffer = null;
                // A count of 0, or one with the top bit set and so negative, leaves saveBuffer
                // null.
                if (count > 0) {
                	SaveData.saveBuffer = new short[count];
                    for (int i = 0; i < SaveData.saveBuffer.length; i++) {
                    	// Bytes 0xFE 0xFF rebuild 0xFFFE, which the cast turns back into -2.
                    	SaveData.saveBuffer[i] = (short)((inputBuf[i * 2 + 4] & 0xFF) + ((inputBuf[i * 2 + 4 + 1] << 8) & 0xFF00));
                    }
                }
                return true;
            } catch (Exception ex) { }
        }
        return false;
    }
}
