package app.util;

import app.bits.AssetReader;

/**
 * String table for localized text
 */
public final class StringTable
{
    /** Asset entry that holds the string table */
    public static short key;

    /** Block index currently cached */
    public static int blockIndex = -1;

    /** Currently cached string array */
    public static String[] strings;

    /** Cached single string */
    public static String cache;

    // =====================================================================
    // String retrieval
    // =====================================================================
    
    /**
     * Gets a string from the string table
     * 
     * @param index Global string index (blockIndex << 16 | localIndex)
     * @return The requested string
     */
    public static String getString(int index)
    {
        // Extract block index (upper 16 bits)
        int blockIndex = index >> 16;

        // Load block if not cached
        if (StringTable.blockIndex != blockIndex)
        {
            if (blockIndex == StringTable.blockIndex)
            {
                // Still the same block, no reload needed
            }
            else
            {
                // Disable flush during load
                boolean oldFlush = AssetReader.needsFlush;
                // Flush is suspended only around selectEntry and restored before any data is read.
                AssetReader.needsFlush = false;
                
                // Load string table entry
                if (!AssetReader.selectEntry(key))
                {
                    strings = null;
                    StringTable.blockIndex = -1;
                    AssetReader.needsFlush = oldFlush;
                    return null;
                }
                
                // Restore flush state
                AssetReader.needsFlush = oldFlush;

                // Read header
                int encoding = AssetReader.readUnsignedByte();
                // Header is an encoding byte (1 means 8-bit characters, anything else 16-bit), a
                // block count byte, then one int per block.
                int numBlocks = AssetReader.readUnsignedByte();

                // Validate block index
                if (blockIndex >= numBlocks)
                {
                    // Invalid block, return current strings
                }
                else
                {
                    // Skip to the block we need
                    AssetReader.skip(blockIndex * 4);
                    // Skips the earlier ints, reads this block's int, then skips the later ints
                    // plus that value. The value therefore counts bytes from the end of the int
                    // table. With 3 blocks and block 1: skip 4, read 4, skip 4 + value.
                    AssetReader.skip((numBlocks - blockIndex - 1) * 4 + AssetReader.readInt());

                    // Load strings for this block
                    int stringCount = AssetReader.readUnsignedShort2();
                    // Block layout is an unsigned short count, then a length and an unused short
                    // per string, then the characters.
                    int[] lengths = new int[stringCount];
                    strings = new String[stringCount];
                    // The cached index changes only when a block is parsed. A block index at or
                    // past the count leaves it and strings unchanged.
                    StringTable.blockIndex = blockIndex;

                    // Read string lengths (each followed by an unused value)
                    for (int i = 0; i < stringCount; i++)
                    {
                        lengths[i] = AssetReader.readUnsignedShort2();
                        AssetReader.readUnsignedShort2();
                    }

                    // Read string data
                    for (int i = 0; i < stringCount; i++)
                    {
                        // Lengths count characters, so a 16-bit block reads twice as many bytes as
                        // its lengths.
                        char[] charData = new char[lengths[i]];
                        
                        if (encoding == 1)
                        {
                            // 8-bit characters
                            for (int j = 0; j < lengths[i]; j++)
                            {
                                charData[j] = (char)AssetReader.readUnsignedByte();
                            }
                        }
                        else
                        {
                            // 16-bit characters
                            for (int j = 0; j < lengths[i]; j++)
                            {
                                charData[j] = (char)AssetReader.readUnsignedShort2();
                            }
                        }
                        
                        strings[i] = String.valueOf(charData);
                    }

                    // Reset asset reader
                    AssetReader.reset();
                }
            }
        }

        // Return the requested string
        return strings[0xFFFF & index];
    }

    // =====================================================================
    // Reset and initialization
    // =====================================================================
    
    /**
     * Resets the string table cache
     */
    public static void reset()
    {
        strings = null;
        cache = null;
        // -1 never equals index >> 16 for a non-negative index, so the next getString reloads.
        blockIndex = -1;
    }

    /**
     * Resets the cache and sets the string table entry
     * 
     * @param newKey Not used; the entry is fixed
     */
    public static void resetWithKey(short newKey)
    {
        // Reset runs first so the next lookup rereads from the fixed entry; newKey is ignored.
        reset();
        key = -9097;
    }
}
