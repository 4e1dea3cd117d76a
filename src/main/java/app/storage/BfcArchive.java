/*
 * Reads game data entries out of packed asset files: a header asset lists each entry's 16-bit id,
 * cache flag, 24-bit offset, bundle number and 24-bit size, and the entry bytes live in numbered
 * bundle assets. initialize must run first, because it builds the CRC table, reads that index and
 * allocates the cache. selectEntry, or selectBundle, which hashes a name into an id, positions the
 * shared stream or cache at an entry. The read and skip methods then consume that entry, taking
 * bytes from its cached array when inCache is set and from the bundle stream otherwise. All state
 * is static, so only one entry is read at a time.
 */
package app.storage;

import app.game.core.GameController;
import dk.torlatro.android.PMActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public final class BfcArchive {

    /**
     * One slot per entry. A filled slot holds the entry's whole bytes, and entries with the same
     * bundle and offset share one array.
     */
    public static byte[][] cache;
    public static int count;
    public static short[] ids;
    public static boolean inCache;
    /**
     * Per-entry flag byte from the header. A value of zero or more makes selectEntry load the
     * entry into cache, and a negative one leaves it streamed.
     */
    public static byte[] cacheFlags;
    /**
     * Byte offset of each entry inside its bundle asset, read as 3 bytes, so it ranges from 0 to
     * 16777215.
     */
    public static int[] offsets;
    /**
     * Bundle number per entry, stored as a byte and read back with & 0xFF, so 0 to 255 picks the
     * asset "<n>.bfc".
     */
    public static byte[] bundles;
    public static int[] sizes;
    /**
     * Size of the selected entry, which readEntry and readShortArray use to size their result.
     */
    public static int currentSize;
    /**
     * Byte offset of the stream within the open bundle. selectEntry compares it with an entry's
     * offset to decide whether it can skip forward instead of reopening.
     */
    public static int position;
    /**
     * Bundle number of the open stream, or -1 when the stream is the header or a plain asset, so
     * it never matches any entry's bundle.
     */
    public static int currentBundle;
    public static int currentIndex;
    /**
     * Read cursor into cache[currentIndex], used only while inCache is set.
     */
    public static int cachePos;
    /**
     * While this is set, each selectEntry call first calls GameController.resetViewport.
     */
    public static boolean initPending;
    private static int crcPolynomial;
    private static int[] crcTable;
    public static DataInputStream stream;

    static {
        BfcArchive.stream = null;
        BfcArchive.initPending = false;
        BfcArchive.position = -1;
        BfcArchive.currentBundle = -1;
        BfcArchive.currentIndex = -1;
        BfcArchive.cachePos = 0;
        BfcArchive.crcPolynomial = 4129;
        BfcArchive.crcTable = new int[256];
    }

    /**
     * Reads two bytes big-endian. From the cache both bytes are masked, so 0xFF 0x38 gives 65336.
     * On a stream error it returns -1, and position has already moved by 2 either way.
     */
    public static int readUnsignedShort() {
        int result;
        if (BfcArchive.inCache) {
            result = ((BfcArchive.cache[BfcArchive.currentIndex][BfcArchive.cachePos] & 0xFF) << 8 | (BfcArchive.cache[BfcArchive.currentIndex][BfcArchive.cachePos + 1] & 0xFF));
            BfcArchive.cachePos += 2;
        } else {
            BfcArchive.position += 2;
            result = -1;
            try {
                result = BfcArchive.stream.readUnsignedShort();
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Unlike readUnsignedShort, the high byte is not masked and the short cast keeps the sign, so
     * 0xFF 0x38 gives -200.
     */
    public static short readShort() {
        short value;
        if (BfcArchive.inCache) {
            value = (short) (BfcArchive.cache[BfcArchive.currentIndex][BfcArchive.cachePos] << 8 | (BfcArchive.cache[BfcArchive.currentIndex][BfcArchive.cachePos + 1] & 0xFF));
            BfcArchive.cachePos += 2;
        } else {
            BfcArchive.position += 2;
            value = -1;
            try {
                value = BfcArchive.stream.readShort();
            } catch (Exception ex) {
            }
        }
        return value;
    }

    /**
     * Reads 4 bytes big-endian. The stream path returns -1 on failure, which cannot be told apart
     * from a stored value of -1.
     */
    public static int readInt() {
        int result;
        if (BfcArchive.inCache) {
            result = (((BfcArchive.cache[BfcArchive.currentIndex][BfcArchive.cachePos] & 0xFF) << 24) | ((BfcArchive.cache[BfcArchive.currentIndex][BfcArchive.cachePos + 1] & 0xFF) << 16) | ((BfcArchive.cache[BfcArchive.currentIndex][BfcArchive.cachePos + 2] & 0xFF) << 8) | (BfcArchive.cache[BfcArchive.currentIndex][BfcArchive.cachePos + 3] & 0xFF));
            BfcArchive.cachePos += 4;
        } else {
            BfcArchive.position += 4;
            result = -1;
            try {
                result = BfcArchive.stream.readInt();
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Builds the MSB-first CRC table from crcPolynomial, then reads the header asset: a 2-byte
     * entry count followed by 10 bytes per entry. It must be called before any lookup, since
     * selectEntry indexes cache and selectBundle uses the table.
     */
    public static void initialize() {
        BfcArchive.currentBundle = -1;
        BfcArchive.position = 0;
        // CRC-16 lookup table used to turn entry names into ids
        for (int ctable = 0; ctable < 256; ctable += 1) {
            // Worked value: for index 1 the set bit reaches bit 15 only on the eighth step, so the
            // single XOR happens then and crcTable[1] is 4129, while index 0 stays 0.
            int shifted = ctable << 8;
            int crc = 0;
            for (int i = 0; i < 8; i += 1) {
                final boolean carry = ((crc ^ shifted) & 0x8000) != 0x0;
                crc <<= 1;
                if (carry) {
                    crc ^= BfcArchive.crcPolynomial;
                }
                shifted <<= 1;
            }
            BfcArchive.crcTable[ctable] = (crc & 0xFFFF);
        }
        try {
            // The header stream is left open with currentBundle -1, so the first selectEntry
            // always opens a bundle asset.
            BfcArchive.stream = new DataInputStream(new BufferedInputStream(PMActivity.instance.openReadAsset("head_qhd.bfc"), 8192));
            final int entryCount = BfcArchive.stream.readUnsignedShort();
            BfcArchive.count = entryCount;
            BfcArchive.ids = new short[entryCount];
            BfcArchive.cacheFlags = new byte[entryCount];
            BfcArchive.offsets = new int[entryCount];
            BfcArchive.bundles = new byte[entryCount];
            BfcArchive.sizes = new int[entryCount];
            for (int j = 0; j < entryCount; ++j) {
                BfcArchive.ids[j] = (short)BfcArchive.stream.readUnsignedShort();
                BfcArchive.cacheFlags[j] = BfcArchive.stream.readByte();
                // Three bytes read high byte first form the 24-bit offset. Sizes below use the
                // same layout.
                BfcArchive.offsets[j] = (BfcArchive.stream.readUnsignedByte() << 16 | (BfcArchive.stream.readUnsignedByte() << 8 | BfcArchive.stream.readUnsignedByte()));
                BfcArchive.bundles[j] = (byte)BfcArchive.stream.readUnsignedByte();
                BfcArchive.sizes[j] = (BfcArchive.currentSize = (BfcArchive.stream.readUnsignedByte() << 16 | (BfcArchive.stream.readUnsignedByte() << 8 | BfcArchive.stream.readUnsignedByte())));
            }
        } catch (Exception ex) {
        }
        // This runs after the try, so a failed header read still leaves a cache sized by whatever
        // count was reached, or 0 if the count was never read.
        BfcArchive.cache = new byte[BfcArchive.count][];
        BfcArchive.inCache = false;
    }

    /**
     * Advances through the current entry without returning data. In stream mode, position is
     * credited with the full amount up front even if the stream ends early.
     */
    public static void skip(int bytes) {
        if (!BfcArchive.inCache) {
            BfcArchive.position += bytes;
            while (bytes > 0) {
                try {
                    final long skipped = BfcArchive.stream.skip(bytes);
                    // skip returns 0 at the end of the stream.
                    if (skipped <= 0) {
                        break;
                    }
                    bytes -= (int)skipped;
                }
                catch (Exception e) {
                    break;
                }
            }
        } else {
            BfcArchive.cachePos += bytes;
        }
    }

    // Entries are looked up by the CRC-16 of their name; falls back to a plain asset of that name
    public static boolean selectBundle(final String bundleName) {
        boolean result = false;
        // The CRC starts at 0xFFFF and folds in each character as two bytes, high then low,
        // through crcTable, masking back to 16 bits after each step.
        int crc = 65535;
        for (int i = 0; i < bundleName.length(); ++i) {
            crc = (crc << 8 ^ BfcArchive.crcTable[(crc >> 8 ^ (byte)(bundleName.charAt(i) >> 8)) & 0xFF]);
            crc &= 65535;
            crc = (crc << 8 ^ BfcArchive.crcTable[(crc >> 8 ^ (byte)(bundleName.charAt(i) & '\u00ff')) & 0xFF]);
            crc &= 65535;
        }
        if (selectEntry((short) (crc & 65535))) {
            result = true;
        } else {
            try {
                // As a fallback, the name itself is opened as an asset. Setting currentBundle to
                // -1 makes the next selectEntry reopen a bundle rather than skip within this
                // stream.
                final InputStream inputStream = PMActivity.instance.openReadAsset(bundleName);
                if (inputStream != null) {
                    if (BfcArchive.stream != null) {
                        close();
                    }
                    BfcArchive.currentBundle = -1;
                    // selectEntry has already cleared inCache, so the read methods now consume
                    // this plain stream.
                    BfcArchive.stream = new DataInputStream(new BufferedInputStream(inputStream, 8192));
                    result = true;
                }
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Finds the entry by linear search over ids, where the first match wins. A cached entry is
     * served from its array, an entry further on in the open bundle is reached by skipping
     * forward, and any other entry reopens its bundle asset. Returns false for an unknown id or
     * when opening fails.
     */
    public static boolean selectEntry(final short idValue) {
        boolean result = false;
        if (BfcArchive.initPending) {
            GameController.resetViewport();
        }
        int index = 0;
        while (index < BfcArchive.count) {
            if (BfcArchive.ids[index] == idValue) {
                break;
            }
            ++index;
        }
        if (index == BfcArchive.count) {
            index = -1;
        }
        BfcArchive.currentIndex = index;
        BfcArchive.cachePos = 0;
        BfcArchive.inCache = false;
        if (index >= 0 && BfcArchive.cache[index] != null) {
            BfcArchive.currentSize = BfcArchive.sizes[index];
            BfcArchive.inCache = true;
            result = true;
        } else if (index != -1) {
            BfcArchive.currentSize = BfcArchive.sizes[index];
            // Reusing the stream needs a strictly greater offset. An entry at or before the
            // current position, such as rereading the same one, reopens the bundle.
            if (BfcArchive.currentBundle == (BfcArchive.bundles[index] & 0xFF) && BfcArchive.position < BfcArchive.offsets[index]) {
                skip(BfcArchive.offsets[index] - BfcArchive.position);
                // Loading switches to cache mode with cachePos 0, so the caller reads the entry
                // from its new array rather than the stream.
                if (BfcArchive.cacheFlags[index] >= 0 && BfcArchive.cache[index] == null) {
                    loadIntoCache(index);
                }
                result = true;
            } else {
                try {
                    if (BfcArchive.stream != null) {
                        close();
                    }
                    // The bundle asset is opened fresh and skipped to the entry's offset, and
                    // position is set to match.
                    BfcArchive.stream = new DataInputStream(new BufferedInputStream(PMActivity.instance.openReadAsset((BfcArchive.bundles[index] & 0xFF) + ".bfc"), 8192));
                    skip(BfcArchive.offsets[index]);
                    BfcArchive.currentBundle = (BfcArchive.bundles[index] & 0xFF);
                    BfcArchive.position = BfcArchive.offsets[index];
                    if (BfcArchive.cacheFlags[index] >= 0 && BfcArchive.cache[index] == null) {
                        loadIntoCache(index);
                    }
                    result = true;
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }

    /**
     * Returns a new array holding the whole selected entry, or null when the id is not found.
     */
    public static byte[] readEntry(final short entryId) {
        byte[] data = null;
        if (!selectEntry(entryId)) {
            data = null;
        } else {
            data = new byte[BfcArchive.currentSize];
            read(data, 0, BfcArchive.currentSize);
        }
        return data;
    }

    /**
     * Copies length bytes from the cache or the stream into buffer at offset. The stream path
     * loops because one read may return fewer bytes than asked, and it returns null on an IO
     * error.
     */
    public static byte[] read(final byte[] buffer, int offset, int length) {
        if (!BfcArchive.inCache) {
            BfcArchive.position += length;
            while (length > 0) {
                try {
                    final int bytesRead = BfcArchive.stream.read(buffer, offset, length);
                    length -= bytesRead;
                    offset += bytesRead;
                }
                catch (Exception ex) {
                    return null;
                }
            }
        } else {
            System.arraycopy(BfcArchive.cache[BfcArchive.currentIndex], BfcArchive.cachePos, buffer, offset, length);
            BfcArchive.cachePos += length;
        }
        return buffer;
    }

    public static short[] readShortArray(final short entryId) {
    	short[] array = null;
        if (!selectEntry(entryId)) {
            array = null;
        } else {
            // An odd size drops its last byte; for example, size 7 gives 3 shorts.
            array = new short[BfcArchive.currentSize / 2];
            try {
                if (BfcArchive.inCache) {
                    // Values are read big-endian, the same as readShort.
                    final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(BfcArchive.cache[BfcArchive.currentIndex], BfcArchive.cachePos, BfcArchive.currentSize));
                    int i = 0;
                    while (i < array.length) {
                        array[i] = dataInputStream.readShort();
                        ++i;
                    }
                    BfcArchive.cachePos += BfcArchive.currentSize;
                    dataInputStream.close();
                } else {
                    int i = 0;
                    while (i < array.length) {
                        array[i] = BfcArchive.stream.readShort();
                        ++i;
                    }
                    BfcArchive.position += array.length * 2;
                }
            } catch (Exception ex) {
            }
        }
        return array;
    }

    public static byte readByte() {
        byte value;
        if (BfcArchive.inCache) {
            value = BfcArchive.cache[BfcArchive.currentIndex][BfcArchive.cachePos];
            ++BfcArchive.cachePos;
        } else {
            ++BfcArchive.position;
            value = -1;
            try {
                value = BfcArchive.stream.readByte();
            } catch (Exception ex) {
            }
        }
        return value;
    }

    public static int readUnsignedByte() {
        int result;
        if (BfcArchive.inCache) {
            result = (BfcArchive.cache[BfcArchive.currentIndex][BfcArchive.cachePos] & 0xFF);
            ++BfcArchive.cachePos;
        } else {
            ++BfcArchive.position;
            result = -1;
            try {
                result = BfcArchive.stream.readUnsignedByte();
            } catch (Exception ex) {
            }
        }
        return result;
    }

    public static void reset() {
    }

    /**
     * currentIndex and currentBundle are reset only when the close succeeds, but stream is always
     * cleared.
     */
    public static void close() {
        try {
            BfcArchive.stream.close();
            BfcArchive.currentIndex = -1;
            BfcArchive.currentBundle = -1;
        } catch (Exception ex) {
        }
        BfcArchive.stream = null;
    }

    /**
     * Reads currentSize bytes from the stream into a new cache slot and advances position past
     * them. Other entries with the same bundle and offset get the same array, so selecting them
     * later needs no stream access.
     */
    private static void loadIntoCache(final int entryIndex) {
        try {
            BfcArchive.currentIndex = entryIndex;
            BfcArchive.inCache = true;
            BfcArchive.cachePos = 0;
            BfcArchive.cache[entryIndex] = new byte[BfcArchive.currentSize];
            int remaining = BfcArchive.currentSize;
            int offset = 0;
            while (remaining > 0) {
                final int bytesRead = BfcArchive.stream.read(BfcArchive.cache[entryIndex], offset, remaining);
                remaining -= bytesRead;
                offset += bytesRead;
            }
            for (int i = 0; i < BfcArchive.count; ++i) {
                if (i != entryIndex && BfcArchive.offsets[i] == BfcArchive.offsets[entryIndex] && BfcArchive.bundles[i] == BfcArchive.bundles[entryIndex]) {
                    BfcArchive.cache[i] = BfcArchive.cache[entryIndex];
                }
            }
            BfcArchive.position += BfcArchive.currentSize;
        } catch (Exception ex) {
            // A partly read entry is not kept, so a later selection loads it again.
            BfcArchive.cache[entryIndex] = null;
            BfcArchive.inCache = false;
        }
    }
    
    /**
     * Exchanges the two bytes of a short, so 0x1234 gives 0x3412. The high byte is masked before
     * the unsigned shift, so a negative input such as (short) 0xAB12 gives 0x12AB.
     */
    public static short swapBytes(final short value) {
        return (short)(((value & 0xFF) << 8) + ((0xFF00 & value) >>> 8));
    }
}
