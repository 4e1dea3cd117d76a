/*
 * Saves and restores SaveStorage.saveData through PersistentStore as a 4-byte little-endian count
 * followed by each short as two bytes, low byte first.
 */
package app.storage;

import app.core.state.SaveStorage;

public final class ShortArrayStore {

    public static void save() {
        // For example, saveData {0x1234} is written as 01 00 00 00 34 12, and a null array writes
        // just four zero bytes.
        final byte[] data = new byte[(SaveStorage.saveData != null) ? (4 + SaveStorage.saveData.length * 2) : 4];
        final int count = (SaveStorage.saveData == null) ? 0 : (1 * SaveStorage.saveData.length);
        data[0] =  (byte) (count & 0xFF);
        data[1] =  (byte) ((count >> 8) & 0xFF);
        data[2] =  (byte) ((count >> 16) & 0xFF);
        data[3] =  (byte) ((count >> 24) & 0xFF);
        for (int i = 0; i < count; i++) {
            data[4 + 2 * i] = (byte) (SaveStorage.saveData[i] & 0xFF);
            data[4 + 2 * i + 1] = (byte) ((SaveStorage.saveData[i] >> 8) & 0xFF);
        }
        PersistentStore.write(data);
    }

    public static boolean load() {
        boolean result = false;
        final byte[] data = PersistentStore.read();
        if (data != null) {
            try {
                // Reassembles the little-endian count. A count of 0 or less leaves saveData null.
                final int count = (data[3] << 24 & 0xFF000000) + (data[2] << 16 & 0x00FF0000) + (data[1] << 8 & 0x0000FF00) + (data[0] & 0xFF);
                SaveStorage.saveData = null;
                if (count > 0) {
                    SaveStorage.saveData = new short[count];
                    for (int i = 0; i < count; i++) {
                        SaveStorage.saveData[i] = (short) ((data[4 + 2 * i] & 0xFF) + (data[4 + 2 * i + 1] << 8 & 0xFF00));
                    }
                }
                // Reached only if every index was in range. A file shorter than 4 bytes fails
                // before saveData is touched, while a short body leaves saveData partly filled and
                // returns false.
                result = true;
            } catch (Exception ex) {
            }
        }
        return result;
    }
}
