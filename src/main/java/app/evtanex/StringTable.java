/*
 * Serves strings by id from a paged table in an archive entry, keeping one decoded page in memory.
 * getString reads the entry again only when the requested page differs from currentPage; reset and
 * setKey drop the page, which forces a reread.
 */
package app.evtanex;

import app.storage.BfcArchive;

public final class StringTable
{
	public static String[] strings;
	public static String cache;
	public static int currentPage = -1;
	public static short key;
	
	// The id holds the page in its upper 16 bits and the index within the page in its lower 16 bits.
	public static String getString(int id)
	{
		int page = id >> 16;
		if (currentPage != page)
		{
			// initPending is cleared while the entry is selected and restored on both the failure
			// and success paths.
			boolean reenteredInit = BfcArchive.initPending;
			
			BfcArchive.initPending = false;
			
			if (!BfcArchive.selectEntry(key))
			{
				strings = null;
				currentPage = -1;
				BfcArchive.initPending = reenteredInit;
				return null;
			}
			
			BfcArchive.initPending = reenteredInit;
			
			int encoding = BfcArchive.readUnsignedByte();
			int pages = BfcArchive.readUnsignedByte();
			
			if (page >= pages)
				return strings[id & 0xFFFF];
			
			// After the encoding and page-count bytes comes one 4-byte offset per page, counted
			// from the end of that table; with 3 pages and page 1, the code skips 4 bytes, reads
			// the second offset, then skips the last 4 bytes plus that offset.
			BfcArchive.skip(page * 4);
			BfcArchive.skip(((pages - page - 1) * 4) + BfcArchive.readInt());

			int count = BfcArchive.readUnsignedShort3();
			
			int[] sizes = new int[count];
			strings = new String[count];
			currentPage = page;
			
			for (int index = 0; index < count; ++index)
			{
				sizes[index] = BfcArchive.readUnsignedShort3();
				int unused = BfcArchive.readUnsignedShort3();
			}
			
			for (int index = 0; index < count; ++index)
			{
				char[] chars = new char[sizes[index]];
				
				// Encoding 1 stores one byte per character; any other value stores one
				// readUnsignedShort3 value per character.
				if (encoding == 1)
				{
					for (int i = 0; i < sizes[index]; i++)
						chars[i] = (char)BfcArchive.readUnsignedByte();
				}
				else
				{
					for (int i = 0; i < sizes[index]; ++i)
						chars[i] = (char)BfcArchive.readUnsignedShort3();
				}
				
				strings[index] = String.valueOf(chars);
			}
			
			BfcArchive.reset();
		}
		
		return strings[id & 0xFFFF];
	}
	
	public static void reset()
	{
		strings = null;
		cache = null;
		currentPage = -1;
	}
	
	public static void setKey(short key)
	{
		reset();
		StringTable.key = (short)-9097;
	}
}
