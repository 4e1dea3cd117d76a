/*
 * Loads a 360-entry sine table from the archive once and fills the cosine table from it.
 */
package app.evtanex;

import app.storage.BfcArchive;

public final class SineTable
{
	public static int[] sinTable;
	public static int[] cosTable;
	
	public static void initTables()
	{
		if (sinTable != null)
			return;
		
		cosTable = new int[360];
		sinTable = new int[360];
		
		BfcArchive.selectEntry((short)31687);
		
		for (int i = 0; i < 360; i++)
		{
			sinTable[i] = BfcArchive.readShort() << 2;
			// Each value is also stored 90 entries further on, wrapping past 359.
			cosTable[(i + 90) % 360] = sinTable[i];
		}
	}
}
