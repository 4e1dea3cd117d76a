/*
 * Replaces sprite i's image with the given encoded bytes through Effects.replaceData.
 */
package app.graphics;

public final class PageStore {
    public static void storeData(int i, byte[] data) {
        Effects.replaceData((int)i, (byte[])data, (boolean)true);
    }
}
