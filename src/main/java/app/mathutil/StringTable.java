package app.mathutil;

import app.storage2.AssetArchive;

/** Loads localized string tables from the asset archive, with lazy block-based access. */
public final class StringTable {
    /** Short code used to identify the string table entry in the archive. */
    public static short resetCode;
    /** Currently loaded block of strings, or null if none. */
    public static String[] strings;
    /** Block index of the currently loaded string collection. */
    public static int currentBlock;
    /** Cached text, cleared together with the table. */
    public static String cachedText;

    static {
        currentBlock = -1;
    }

    /** Returns the string at the given composite index (block + entry). */
    public static String getString(int index) {
        // The high 16 bits pick the block and the low 16 bits pick the entry. For example,
        // 0x00020005 is entry 5 of block 2.
        int requestedBlock = index >> 16;
        if (currentBlock != requestedBlock) {
            if (requestedBlock == currentBlock) {
                return strings[index & 0xFFFF];
            }
            // needsReset is cleared around selectEntry and then restored, so this lookup leaves
            // the caller's flag unchanged.
            boolean wasResetRequested = AssetArchive.needsReset;
            AssetArchive.needsReset = false;
            boolean found = AssetArchive.selectEntry(resetCode);
            if (!found) {
                strings = null;
                currentBlock = -1;
                AssetArchive.needsReset = wasResetRequested;
                return null;
            }
            AssetArchive.needsReset = wasResetRequested;
            int encoding = AssetArchive.readUnsignedByte();
            int blockCount = AssetArchive.readUnsignedByte();
            if (requestedBlock >= blockCount) {
                return strings[index & 0xFFFF];
            }
            // This skips the offsets of earlier blocks and reads this block's offset. It then
            // skips the remaining offsets plus that offset. With 3 blocks and block 1, that is
            // skip 4, read 4, then skip 4 plus the offset.
            AssetArchive.skip(requestedBlock * 4);
            AssetArchive.skip(((blockCount - requestedBlock) - 1) * 4 + AssetArchive.readInt());
            int stringCount = AssetArchive.readUnsignedShort4();
            int[] lengths = new int[stringCount];
            strings = new String[stringCount];
            // currentBlock is set before parsing, so later calls for the same block reuse this
            // array without reading the archive.
            currentBlock = requestedBlock;
            // Each header entry is a length followed by a second value, which is read and
            // discarded.
            for (int blockIndex = 0; blockIndex < stringCount; blockIndex++) {
                lengths[blockIndex] = AssetArchive.readUnsignedShort4();
                AssetArchive.readUnsignedShort4();
            }
            for (int entryIndex = 0; entryIndex < stringCount; entryIndex++) {
                char[] chars = new char[lengths[entryIndex]];
                // Encoding 1 stores one byte per char. Any other encoding stores a 16-bit unit per
                // char.
                if (encoding == 1) {
                    for (int charIndex = 0; charIndex < lengths[entryIndex]; charIndex++) {
                        chars[charIndex] = (char) AssetArchive.readUnsignedByte();
                    }
                } else {
                    for (int charIndex = 0; charIndex < lengths[entryIndex]; charIndex++) {
                        chars[charIndex] = (char) AssetArchive.readUnsignedShort4();
                    }
                }
                String entry = String.valueOf(chars);
                strings[entryIndex] = entry;
            }
            // The archive is released only after the whole block has been read.
            AssetArchive.release();
        }
        return strings[index & 0xFFFF];
    }

    /** Clears the cached string data. */
    public static void clear() {
        strings = null;
        cachedText = null;
        // -1 matches no block, so the next getString always reloads.
        currentBlock = -1;
    }

    /** Clears the table and selects the fixed string-table entry; the argument is ignored. */
    public static void reset(short tableCode) {
        // Clearing first forces the next getString to reload from the selected entry.
        clear();
        resetCode = -9097;
    }
}
