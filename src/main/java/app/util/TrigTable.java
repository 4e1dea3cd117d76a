package app.util;

import app.bits.AssetReader;

/**
 * Precomputed trigonometric lookup table
 */
public final class TrigTable
{
    /** The sin table shifted forward by 90 entries (360 entries) */
    public static int[] cos;

    /** Values read from the asset (360 entries, one per degree) */
    public static int[] sin;

    // =====================================================================
    // Initialization
    // =====================================================================
    
    /**
     * Initializes the trig table
     * Loads precomputed values from asset
     */
    public static void init()
    {
        // Loads only once; later calls keep the tables already built.
        if (sin == null)
        {
            cos = new int[360];
            sin = new int[360];

            // Load trig table from asset
            AssetReader.selectEntry((short)0x7BC7);

            // Read 360 values and fill the second table shifted by 90 entries
            for (int i = 0; i < 360; i++)
            {
                // Asset values are signed shorts, scaled by 4 through the shift.
                sin[i] = (AssetReader.readShort() << 2);
                // cos[j] takes sin[(j - 90) mod 360], so cos[0] = sin[270] and cos[90] = sin[0].
                cos[(i + 90) % 360] = sin[i];
            }
        }
    }
}
