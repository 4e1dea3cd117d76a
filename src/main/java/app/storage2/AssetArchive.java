/*
 * Serves numbered binary entries out of bank files, using an index read once from head_xlarge.bfc.
 * init builds the CRC-16 table and loads the index into parallel arrays. selectEntry then
 * positions one shared static stream at an entry, reopening the bank file only when it cannot skip
 * forward, and copies entries whose flag byte is non-negative into cache. Every read method uses
 * one mode switch: with inCache set it reads cache[currentIndex] at cursor, otherwise it reads
 * stream and advances position. A select call must therefore come before reads, and each select
 * resets cursor and the mode.
 */
package app.storage2;

import app.game2.GameMain;
import dk.torlatro.android.PMActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

//  bfc archive (head_xlarge.bfc)
public final class AssetArchive
{
    //  entry ids
    public static short   [] entryIds;
    //  entry flags
    public static byte    [] entryFlags;
    //  entry positions
    public static int     [] entryPositions;
    //  entry banks
    public static byte    [] entryBanks;
    //  entry lengths
    public static int     [] entryLengths;

    //  entry count
    public static int      entryCount;
    //  entry length
    public static int      entryLength;
    //  stream
    public static DataInputStream stream = null;

    //  current position
    public static int      position = -1;
    //  current bank
    public static int      currentBank = -1;
    //  current index
    public static int      currentIndex = -1;
    //  cursor
    public static int      cursor = 0;

    //  cache
    public static byte[][] cache;
    //  use cache
    public static boolean  inCache;

    /**
     * 4129 is 0x1021, the generator polynomial that init folds into CRC_TABLE.
     */
    private static int CRC_POLY = 4129;
    /**
     * Holds one 16-bit CRC remainder per byte value; it is all zeros until init runs, so
     * openArchive relies on init having been called first.
     */
    private static int[] CRC_TABLE = new int[256];

    //  initialize
    public static void init()
    {
        //  reset current state
        AssetArchive.currentBank = -1;
        // currentBank -1 matches no bank, since bank bytes are masked to 0..255, so the first
        // selectEntry opens a bank file rather than skipping within the index stream.
        AssetArchive.position = 0;

        //  initialize Crc-16 table
        for (int i = 0; i < 256; i++) {
            // Table-driven CRC-16: each byte value i is shifted into the top of a 16-bit register
            // and divided bit by bit over eight steps, most significant bit first.
            int n = i << 8;
            int sq = 0;
            for (int b = 0; b < 8; b++) {
                // When the top bits of register and data differ, the shifted register is XORed
                // with the polynomial; for example i = 1 yields 0x1021 after eight steps.
                if (((sq ^ n) & 0x8000) != 0)
                {
                    sq <<= 1;
                    sq ^= CRC_POLY;
                }
                else
                {
                    sq <<= 1;
                }
                n <<= 1;
                // int shifts carry bits above bit 15, so the mask keeps the register at 16 bits.
                sq &= 0xFFFF;
            }
            CRC_TABLE[i] = sq;
        }

        //  open file
        try {
            // The index holds a 2-byte entry count followed by 10-byte big-endian records: a
            // 2-byte id, a flag byte, a 3-byte position, a bank byte and a 3-byte length.
            InputStream ios = PMActivity.instance.openReadAsset("head_xlarge.bfc");
            BufferedInputStream bis = new BufferedInputStream(ios, 8*1024);
            stream = new DataInputStream(bis);

            //  read entry total
            entryCount = stream.readUnsignedShort();

            //  create entries
            entryIds = new short[entryCount];
            entryFlags = new byte[entryCount];
            entryPositions = new int[entryCount];
            entryBanks = new byte[entryCount];
            entryLengths = new int[entryCount];

            // Each 24-bit field is built from three bytes, so 0x01 0x02 0x03 gives 66051;
            // entryLength ends up holding the last record's length.
            for ( int i = 0; i < entryCount; i++ )
            {
                //  id
                entryIds      [i] = (short) stream.readUnsignedShort();
                //  flag
                entryFlags    [i] = stream.readByte();
                //  position
                entryPositions[i] = stream.readUnsignedByte() << 16 | stream.readUnsignedByte() << 8 | stream.readUnsignedByte();
                //  bank
                entryBanks    [i] = (byte) stream.readUnsignedByte();
                //  length
                entryLengths  [i] = entryLength = stream.readUnsignedByte() << 16 | stream.readUnsignedByte() << 8 | stream.readUnsignedByte();
            }
        }
        catch (Exception e)
        {
        }

        //  create cache
        cache = new byte[entryCount][];
        // cache is sized from entryCount, which stays 0 on a first call if the index cannot be
        // opened, and then no lookup finds an entry.
        inCache = false;
    }

    //  release
    public static void release() {
    }

    //  closeStream
    public static void closeStream()
    {
        try {
            // Clearing currentBank forces the next selectEntry to reopen a bank file; if close
            // throws, the fields keep their values but stream is still dropped.
            stream.close();
            //  reset current state
            AssetArchive.currentIndex = -1;
            AssetArchive.currentBank = -1;
        }
        catch ( Exception ex ) {
        }
        stream = null;
    }

    //  openArchive
    public static boolean openArchive(String archive)
    {
        //  check if have archive
        boolean openArchive = false;

        //  init Crc-16
        int crc = 65535;

        //  calculate Crc-16
        for (int i = 0; i < archive.length(); i++) {
            // Each char feeds two bytes, high then low, into a CRC-16 that starts at 0xFFFF, and
            // the resulting checksum is looked up as an entry id.
            crc = (crc << 8 ^ CRC_TABLE[((byte) (crc >> 8) ^ (byte) (archive.charAt(i) >> 8)) & 255]) & 0xFFFF;
            crc = (crc << 8 ^ CRC_TABLE[((byte) (crc >> 8) ^ (byte) (archive.charAt(i) & 255)) & 255]) & 0xFFFF;
        }
        // A name whose checksum is not an id is opened as a standalone asset and streamed from its
        // start; currentBank -1 makes a later selectEntry reopen a bank.
        if (AssetArchive.selectEntry((short) (crc&0xffff))) {
            openArchive = true;
        } else {
            try {
                InputStream ios = PMActivity.instance.openReadAsset(archive);
                if (ios != null) {
                    if (stream != null) {
                        closeStream();
                    }
                    AssetArchive.currentBank = -1;
                    BufferedInputStream bis = new BufferedInputStream(ios, 8*1024);
                    AssetArchive.stream = new DataInputStream(bis);
                    openArchive = true;
                }
            }
            catch (Exception e)
            {

            }
        }
        //  return
        return openArchive;
    }

    /**
     * While this is set, every selectEntry call first calls GameMain.resetDisplay.
     */
    public static boolean needsReset = false;

    //  selectEntry
    public static boolean selectEntry(short id)
    {
        //  check if have entry
        boolean opened = false;
        if (needsReset) {
            GameMain.resetDisplay();
        }
        //  find entry index
        int index = -1;
        // Linear search by id; if ids repeat, the first matching record wins.
        for (int i = 0; i < entryCount; i++) {
            if (entryIds[i] == id) {
                index = i;
                break;
            }
        }

        //  set current entry
        currentIndex = index;
        // Resetting cursor and inCache here also makes the skip that follows act on the stream
        // rather than on the cache.
        cursor = 0;
        inCache = false;

        //  check if entry is not cached
        if (index < 0 || cache[index] == null)
        {
            //  check if index is valid
            if (index != -1)
            {
                //  set entry length
                entryLength = entryLengths[index];

                //  check if bank is current bank and current position is before entry position
                if (currentBank == ( entryBanks[index] & 0xFF ) && position < entryPositions[index])
                {
                    //  skip bytes upto position
                    skip(entryPositions[index] - position);

                    //  load entry if not loaded
                    if (entryFlags[index] >= 0 && cache[index] == null) {
                        // A negative flag byte (high bit set) leaves the entry in the stream, so
                        // reads continue from the skipped-to position; any other entry is copied
                        // whole into cache.
                        loadEntry(index);
                    }
                    //  entry selected
                    opened = true;
                }
                else
                {
                    // Reopening is needed when the entry lies in another bank or behind the
                    // current position, because the stream only moves forward.
                    try
                    {
                        //  check if have stream
                        if (stream != null)
                        {
                            //  close stream
                            closeStream();
                        }

                        //  open file
                        InputStream ios = PMActivity.instance.openReadAsset((entryBanks[index] & 0xFF) + ".bfc");
                        BufferedInputStream bis = new BufferedInputStream(ios, 8*1024);
                        // skip adds to the old position, so position is overwritten afterwards
                        // with the entry offset, which is exact for a freshly opened file.
                        stream = new DataInputStream(bis);
                        //  skip to position
                        skip(entryPositions[index]);

                        //  set current bank
                        currentBank = entryBanks[index] & 0xFF;
                        //  set current position
                        position = entryPositions[index];

                        //  load entry if not loaded
                        if (entryFlags[index] >= 0 && cache[index] == null) {
                            loadEntry(index);
                        }
                        //  entry selected, set opened
                        opened = true;
                    }
                    catch (Exception ex) {
                    }
                }
            }
        }
        else
        {
            //  set entry length
            entryLength = entryLengths[index];
            //  entry opened
            opened = true;
            //  use cache
            inCache = true;
        }

        //  return
        return opened;
    }

    /**
     * Copies the whole entry from the stream's current position into a new array and switches
     * reads to it at offset 0; selectEntry must already have set entryLength and positioned the
     * stream.
     */
    private static void loadEntry(int index) {
        try {
            currentIndex = index;
            inCache = true;
            cursor = 0;

            //  create cache
            cache[index] = new byte[entryLength];

            //  read bytes
            int remainBytes =  entryLength;
            int offset = 0;
            while ( remainBytes > 0 ) {
                // read may return fewer bytes than asked, so the loop repeats until the entry is
                // complete.
                int readed = stream.read(cache[index], offset, remainBytes);
                remainBytes -= readed;
                offset += readed;
            }
            //  share cache with entries at the same bank and position
            for (int i = 0; i < entryCount; i++) {
                // Entries with the same bank and offset alias one array, so a single read fills
                // all of them and a later select of any of them is served from memory.
                if (i != index) {
                    if (entryPositions[i] == entryPositions[index] && entryBanks[i] == entryBanks[index]) {
                        cache[i] = cache[index];
                    }
                }
            }

            //  add to current position
            position += entryLength;
        }
        catch (Exception ex)
        {
            // A partly read entry is not kept, so a later selection loads it again.
            cache[index] = null;
            inCache = false;
        }
    }

    //  skip
    public static void skip(int length)
    {
        // In cache mode only cursor moves; in stream mode position grows by the full requested
        // length before any bytes are skipped.
        if (!inCache) {
            position += length;
            int n = length;
            while (n > 0) {
                try {
                    // skip may move fewer bytes than requested, which is why it runs in a loop.
                    long skipped = stream.skip(n);
                    // skip returns 0 at the end of the stream.
                    if (skipped <= 0) {
                        break;
                    }
                    n -= (int) skipped;
                } catch (Exception ex) {
                    break;
                }
            }
        } else {
            cursor += length;
        }
    }

    //  readUnsignedByte
    public static int readUnsignedByte()
    {
        // -1 means the stream read failed; it cannot collide with a real value, which lies in
        // 0..255.
        int value = -1;
        if (!inCache) {
            position += 1;
            try {
                value = stream.readUnsignedByte();
            } catch (Exception ex) {
            }
        } else {
            // Reading past the end of the cached array throws ArrayIndexOutOfBoundsException, and
            // this method does not catch it.
            value = cache[currentIndex][cursor] & 0xFF;
            cursor += 1;
        }
        return value;
    }

    //  readEntryBytes
    public static byte[] readEntryBytes(short id) {
        // Returns null when no entry has the id; otherwise returns the whole entry, read from
        // cache or from the stream depending on the mode selectEntry chose.
        byte[] result = null;
        //  create buffer
        if (selectEntry(id)) {
            result = new byte[entryLength];
            readBytes(result, 0, entryLength);
        }
        return result;
    }

    //  readBytes
    public static byte[] readBytes(byte[] buffer, int offset, int length)
    {
        // Stream mode loops because read may deliver fewer bytes than requested; an IOException
        // makes the method return null in place of the buffer.
        if (!inCache) {
            position += length;
            //  read bytes
            int length2 = length;
            while ( length2 > 0 ) {
                try {
                    int sz = stream.read(buffer, offset, length2);
                    length2 -= sz;
                    offset += sz;
                } catch (Exception ex) {
                    buffer = null;
                    break;
                }
            }
        } else {
            System.arraycopy(cache[currentIndex], cursor, buffer, offset, length);
            cursor += length;
        }

        //  return
        return buffer;
    }

    //  readShortArray
    public static short[] readShortArray( short entryId )
    {
        // Returns null when the id is not found; a failure partway through returns the partly
        // filled array.
        short[] result = null;

        //  check if entry selected
        if ( AssetArchive.selectEntry( entryId ) )
        {
            //  create result to length of entry / 2
            result = new short[entryLength / 2];

            //  read shorts
            try {
                if (inCache) {
                    // Shorts are read as big-endian pairs and an odd trailing byte is dropped:
                    // entryLength 7 gives 3 shorts, while cursor still moves past all 7 bytes.
                    DataInputStream ds = new DataInputStream(new ByteArrayInputStream(cache[currentIndex], cursor, entryLength));
                    for (int i = 0; i < result.length; i++) {
                        result[i] = ds.readShort();
                    }
                    cursor += entryLength;
                    ds.close();
                } else {
                    // In stream mode position counts only the bytes of whole shorts, for example 6
                    // of a 7-byte entry.
                    for (int i = 0; i < result.length; i++) {
                        result[i] = stream.readShort();
                    }

                    //  add the bytes read to position
                    position += result.length * 2;
                }
            } catch (Exception ex) {
            }
        }

        //  return
        return result;
    }

    //  readShort
    public static short readShort()
    {
        // -1 is also a valid short, so a failed stream read cannot be told apart from a stored
        // 0xFFFF.
        short value = (short) -1;
        if (!inCache) {
            position += 2;
            try {
                value = stream.readShort();
            } catch (Exception ex) {
            }
        } else {
            // The high byte keeps its sign and the low byte is masked, so bytes 0xFF 0x01 give
            // -255.
            value = (short) ((cache[currentIndex][cursor] << 8) | cache[currentIndex][cursor + 1] & 0xFF);
            cursor += 2;
        }
        return value;
    }

    //  readUnsignedShort
    public static int readUnsignedShort4()
    {
        // Valid results lie in 0..65535, so unlike readShort, -1 clearly marks a failed stream
        // read.
        int value = -1;
        if (!inCache) {
            position += 2;
            try {
                value = stream.readUnsignedShort();
            } catch (Exception ex) {
            }
        } else {
            // Both bytes are masked, so 0xFF 0x01 gives 65281.
            value = ((cache[currentIndex][cursor]&0xff) << 8) | (cache[currentIndex][cursor + 1]&0xff);
            cursor += 2;
        }
        return value;
    }

    //  readInt
    public static int readInt()
    {
        int value = -1;
        if (!inCache) {
            position += 4;
            try {
                value = stream.readInt();
            } catch (Exception ex) {
            }
        } else {
            // Big-endian, so bytes 0x00 0x00 0x01 0x00 give 256; -1 doubles as the failure value
            // and as a storable int.
            value = ((cache[currentIndex][cursor]&0xff) << 24) | ((cache[currentIndex][cursor + 1]&0xff) << 16) | ((cache[currentIndex][cursor + 2]&0xff) << 8) | (cache[currentIndex][cursor + 3]&0xff);
            cursor += 4;
        }
        return value;
    }

    //  readByte
    public static byte readByte()
    {
        byte value = (byte)-1;
        if (inCache) {
            value = cache[currentIndex][cursor];
            cursor += 1;
        } else {
            position += 1;
            try {
                value = stream.readByte();
            } catch (Exception ex) {
            }
        }
        return value;
    }

    /**
     * Swaps the two bytes of a 16-bit value, so 0x1234 becomes 0x3412; masking first keeps a
     * negative input's sign bits out of the result.
     */
    public static short swapBytes(short n) {
        return (short) (((n&0xFF)<<8)+((n&0xFF00)>>>8));
    }
}
