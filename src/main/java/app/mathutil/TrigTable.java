package app.mathutil;

import app.storage2.AssetArchive;

/** Builds sine and cosine lookup tables from archive data. */
public final class TrigTable {
    /** Per-degree values read from the archive (360 entries). */
    public static int[] sinTable;
    /** The sine table shifted by 90 degrees (360 entries). */
    public static int[] cosTable;

    /** Loads sine and cosine tables from the archive on first call. */
    public static void buildTables() {
        // A non-null sinTable means the tables are already built, so later calls do nothing.
        if (sinTable == null) {
            cosTable = new int[360];
            sinTable = new int[360];
            AssetArchive.selectEntry((short) 31687);
            for (int angle = 0; angle < 360; angle++) {
                // Each archive value is shifted left by 2, which multiplies it by 4.
                sinTable[angle] = AssetArchive.readShort() << 2;
                int cosAngle = (angle + 90) % 360;
                // For example, sinTable[0] lands in cosTable[90] and sinTable[270] lands in
                // cosTable[0].
                cosTable[cosAngle] = sinTable[angle];
            }
        }
    }
}
