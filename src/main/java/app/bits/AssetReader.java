/*
 * Reads game assets packed into numbered bank files (for example "3.bfc"), located through an
 * index in "head_normal.bfc", and falls back to plain asset files when a name is not in the index.
 * loadIndex must run first: it fills the CRC table and the per-entry arrays that openAsset and
 * selectEntry search. openAsset hashes a name into a 16-bit id, and selectEntry finds that id and
 * either points the reader at a cached byte array or positions the one shared stream at the
 * entry's offset. Every read method then takes bytes from the cache or from the stream, depending
 * on inMemory, and advances memPos or streamPos to match.
 */
package app.bits;

import app.display.GameState;
import dk.torlatro.android.PMActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public final class AssetReader {
	
	/**
	 * The single open input, which may be the index file, a bank file or a plain asset;
	 * selectEntry and openAsset close and replace it.
	 */
	public static DataInputStream stream = null;
    /**
     * streamPos counts bytes consumed from the current bank file so that selectEntry can tell
     * whether an entry is still ahead; currentBank -1 means no bank file is open, and memPos is
     * the read offset inside a cached entry.
     */
    public static int streamPos = -1, currentBank = -1, currentIndex = -1, memPos = 0;
    /**
     * inMemory decides whether every read method takes bytes from entryCache[currentIndex] or from
     * stream.
     */
    public static boolean inMemory, needsFlush = false;
    public static int entrySize, entryCount;
    public static short[] entryIds;
    public static byte[] entryCacheFlags;
    public static int[] entrySizes;
    public static int[] entryOffsets;
    public static byte[] entryFiles;
    
    /**
     * One buffer per index entry, null until cached; entries with the same bank and offset share
     * one array.
     */
    public static byte[][] entryCache;
    
    private static int crcPoly = 4129;
    private static int[] crcTable = new int[256];
	
	public static void reset(){
		
	}
	
	/**
	 * Swaps the two bytes, e.g. 0x1234 becomes 0x3412.
	 */
	public static short swapBytes(short value) {
		return (short) (((value&0xff) << 8) + ((value&0xff00) >>> 8));
	}
	
	/**
	 * Clears the bank state, builds the CRC table, then reads the index records into parallel
	 * arrays indexed by entry position. The index stream stays open, but because currentBank is -1
	 * the first selectEntry closes and replaces it.
	 */
	public static void loadIndex() {
		int i, value, rem;
		
        currentBank = -1;
        streamPos = 0;

        // CRC-16 lookup table used to hash asset names into entry ids
        for (i = 0; i < 256; i++) {
            rem = 0;
            int z = i << 8;
            for (int k = 0; k < 8; k++) {
                int b = (rem ^ z) & 0x8000;
                if (b != 0) {
                    rem = (rem << 1) ^ crcPoly;
                } else {
                    rem = rem << 1;
                }
                z <<= 1;
            }
            // The shifts can carry bits past 16, so only the low 16 bits are kept.
            rem &= 0xffff;
            crcTable[i] = rem;
        }
        
        try {
            stream = new DataInputStream(new BufferedInputStream(PMActivity.instance.openReadAsset("head_normal.bfc"), 8192));
            // The index starts with an unsigned 16-bit entry count, followed by 10-byte records.
            entryCount = stream.readUnsignedShort();
            
            entryIds = new short[entryCount];
            entryCacheFlags = new byte[entryCount];
            entryOffsets = new int[entryCount];
            entryFiles = new byte[entryCount];
            entrySizes = new int[entryCount];
            
            // each index record: id, cache flag, 24-bit offset, bank file number, 24-bit size
            for (i = 0; i < entryCount; i++) {
                entryIds[i] = (short)stream.readUnsignedShort();
                entryCacheFlags[i] = stream.readByte();
                // Big-endian 24-bit value, e.g. bytes 0x01 0x02 0x03 give 66051.
                value = (stream.readUnsignedByte() << 16) | (stream.readUnsignedByte() << 8) | stream.readUnsignedByte();
                entryOffsets[i] = value;
                entryFiles[i] = (byte) stream.readUnsignedByte();
                value = (stream.readUnsignedByte() << 16) | (stream.readUnsignedByte() << 8) | stream.readUnsignedByte();
                entrySize = value;
                entrySizes[i] = value;
            }
        } catch (Exception ex) { }
        
        // Allocated even if the index read threw, so it always has entryCount slots, all empty.
        entryCache = new byte[entryCount][];
        inMemory = false;
    }
	
	/**
	 * Returns -1 if the stream read fails; streamPos is advanced either way.
	 */
	public static byte readByte() {
		byte value = -1;
		
		if(inMemory){
			value = entryCache[currentIndex][memPos];
			memPos++;
		}
		else{
			streamPos++;
			try {
				value = stream.readByte();
			} catch (Exception ex) { }
		}
		return value;
	}
	
	public static int readUnsignedByte() {
		int value = -1;
		
		if(inMemory){
			value = entryCache[currentIndex][memPos] & 0xFF;
			memPos++;
		}
		else{
			streamPos++;
			try {
				value = stream.readUnsignedByte();
			} catch (Exception ex) { }
		}
		return value;
	}
	
	/**
	 * Both paths read big-endian, so a cached entry decodes the same as the streamed one.
	 */
	public static int readInt() {
		int value = -1;
		
		if(inMemory){
			value = ((entryCache[currentIndex][memPos] & 0xff) << 24) |
					((entryCache[currentIndex][memPos + 1] & 0xff) << 16) |
					((entryCache[currentIndex][memPos + 2] & 0xff) << 8) |
					(entryCache[currentIndex][memPos + 3] & 0xff);
			memPos += 4;
		}
		else{
			streamPos += 4;
			try {
				value = stream.readInt();
			} catch (Exception ex) { }
		}
		return value;
	}
	
	public static int readUnsignedShort2() {
		int value = -1;
		
		if(inMemory){
			// Both bytes are masked, so the result stays within 0..65535.
			value = ((entryCache[currentIndex][memPos] & 0xFF) << 8 | (entryCache[currentIndex][memPos + 1] & 0xFF));
			memPos += 2;
		}
		else{
			streamPos += 2;
			try {
				value = stream.readUnsignedShort();
			} catch (Exception ex) { }
		}
		return value;
	}
	
	public static short readShort() {
		short value = -1;
		
		if(inMemory){
			// The high byte is not masked, but the cast to short drops the sign-extended bits,
			// e.g. 0xFF 0xFE gives -2.
			value = (short)(entryCache[currentIndex][memPos] << 8 | (entryCache[currentIndex][memPos + 1] & 0xFF));
			memPos += 2;
		}
		else{
			streamPos += 2;
			try {
				value = stream.readShort();
			} catch (Exception ex) { }
		}
		return value;
	}
	
	/**
	 * streamPos is advanced by the full requested count before skipping, and the loop repeats
	 * because InputStream.skip may skip fewer bytes than asked.
	 */
	public static void skip(int byteCount) {
		if (!inMemory) {
			long remaining = byteCount;
            streamPos += byteCount;
            while (remaining > 0) {
                try {
                    long skipped = stream.skip(remaining);
                    // skip returns 0 at the end of the stream.
                    if (skipped <= 0) {
                        return;
                    }
                    remaining -= skipped;
                } catch (Exception ex) {
                    return;
                }
            }
        }else{
        	memPos += byteCount;
        }
    }
	
	public static void closeStream() {
        try {
            stream.close();
            currentIndex = -1;
            currentBank = -1;
        } catch (Exception ex) { }
        stream = null;
    }
	
	/**
	 * Returns true when the name resolves to an index entry or opens as a plain asset, and false
	 * otherwise; the hash reads crcTable, so loadIndex must have run.
	 */
	public static boolean openAsset(String name) {
        // CRC-16 of the name (high byte then low byte of each char) gives the entry id
        int crc = 0xffff;
        for (int i = 0; i < name.length(); i++) {
            // The byte cast followed by the 0xff mask keeps the table index within 0..255.
            int z = (byte) (name.charAt(i) >> 8) ^ (crc >> 8);
            crc = (crc << 8) ^ crcTable[z &= 0xff];
            crc &= 0xffff;
            z = (byte) (name.charAt(i) & 0xff) ^ (crc >> 8);
            crc = (crc << 8) ^ crcTable[z &= 0xff];
            crc &= 0xffff;
        }
        // selectEntry sets inMemory to false and currentIndex to -1 when the id is missing, so
        // fallback reads go to the plain stream.
        if (selectEntry((short)(crc & 0xffff))) {
            return true;
        }
        // not packed in a bank: fall back to a plain asset file
        try {
        	InputStream istream = PMActivity.instance.openReadAsset(name);
            if (istream != null) {
                if (stream != null) {
                	closeStream();
                }
                // Marking no bank forces the next selectEntry to reopen a bank file rather than
                // skip within this asset.
                currentBank = -1;
                stream = new DataInputStream(new BufferedInputStream(istream, 8192));
                return true;
            }
        } catch (Exception ex) { }
        return false;
    }
	
	/**
	 * Makes the entry with this id the read target and sets entrySize. If the entry is already
	 * cached, reads come from memory; otherwise the stream is positioned at its offset, and
	 * entries whose cache flag is not negative are loaded into memory. Returns false if the id is
	 * unknown or the bank file cannot be opened.
	 */
	public static boolean selectEntry(short id) {
        if (needsFlush) {
        	// When needsFlush is set, GameState.clearScreen is called before each lookup.
        	GameState.clearScreen();
        }
        int index = -1;
        for (int i = 0; i < entryCount; i++) {
            if (entryIds[i] == id) {
                index = i;
                break;
            }
        }
        currentIndex = index;
        memPos = 0;
        inMemory = false;
        // A cached entry needs no stream access at all.
        if (index >= 0 && entryCache[index] != null) {
            entrySize = entrySizes[index];
            inMemory = true;
            return true;
        }
        if (index == -1) {
            return false;
        }
        entrySize = entrySizes[index];
        // reopen the bank file unless the open stream is still before the entry
        if ((currentBank != (entryFiles[index] & 0xff)) || (streamPos >= entryOffsets[index])) {
            try {
                if (stream != null) {
                	closeStream();
                }
                stream = new DataInputStream(new BufferedInputStream(PMActivity.instance.openReadAsset((entryFiles[index] & 0xff) + ".bfc"), 8192));
                skip(entryOffsets[index]);
                currentBank = entryFiles[index] & 0xff;
                streamPos = entryOffsets[index];
            } catch (Exception e) {
                return false;
            }
        } else {
            skip(entryOffsets[index] - streamPos);
        }
        // A negative cache flag keeps the entry streamed, so it is read again from the file on
        // each selection.
        if (entryCacheFlags[index] >= 0 && entryCache[index] == null) {
            cacheEntry(index);
        }
        return true;
    }
	
	/**
	 * Reads entrySize bytes at the current stream position into a new buffer and switches reads to
	 * it at memPos 0. The loop repeats because read may return fewer bytes than asked.
	 */
	private static void cacheEntry(int id) {
        int x;
        try {
        	currentIndex = id;
            inMemory = true;
            memPos = 0;
            entryCache[id] = new byte[entrySize];
            int remaining = entrySize;
            x = 0;
            while (remaining > 0) {
                int count = stream.read(entryCache[id], x, remaining);
                remaining -= count;
                x += count;
            }
            // entries sharing the same data share the cached buffer
            for (x = 0; x < entryCount; x++) {
                if (x != id && entryOffsets[x] == entryOffsets[id] && entryFiles[x] == entryFiles[id]) {
                    entryCache[x] = entryCache[id];
                }
            }
            // The stream moved past the whole entry, so streamPos advances by entrySize to keep
            // the next selectEntry's skip arithmetic correct.
            streamPos += entrySize;
        } catch (Exception ex) {
            // A partly read entry is not kept, so a later selection loads it again.
            entryCache[id] = null;
            inMemory = false;
        }
    }
	
	/**
	 * Returns a new array holding the whole entry, or null when selectEntry fails.
	 */
	public static byte[] readEntry(short id) {
		byte[] data;
        if (!selectEntry(id)) {
            return null;
        }
        data = new byte[entrySize];
        readBytes(data, 0, entrySize);
        return data;
    }
	
	/**
	 * Copies len bytes into b at off from the cache or the stream, advancing the matching
	 * position. It returns b, or null if a stream read throws.
	 */
	public static byte[] readBytes(byte[] b, int off, int len) {
        int count, remaining;
        if (inMemory) {
            System.arraycopy(entryCache[currentIndex], memPos, b, off, len);
            memPos += len;
            return b;
        }
        streamPos += len;
        remaining = len;
        while (remaining > 0) {
            try {
                count = stream.read(b, off, remaining);
                remaining -= count;
                off += count;
            } catch (Exception ex) {
                return null;
            }
        }
        return b;
    }
	
	/**
	 * Decodes the whole entry as big-endian shorts, or returns null when selectEntry fails.
	 */
	public static short[] readShortArray(short id) {
		short[] values;
        DataInputStream tstream;
        int i;
        if (!selectEntry(id)) {
            return null;
        }
        // An odd trailing byte is ignored, e.g. entrySize 7 gives 3 shorts.
        values = new short[entrySize / 2];
        try {
            if (inMemory) {
                // The wrapper starts at memPos and spans entrySize bytes, so the cached array is
                // read in place without copying.
                tstream = new DataInputStream(new ByteArrayInputStream(entryCache[currentIndex], memPos, entrySize));
                for (i = 0; i < values.length; i++) {
                    values[i] = tstream.readShort();
                }
                memPos += entrySize;
                tstream.close();
            } else {
                for (i = 0; i < values.length; i++) {
                    values[i] = stream.readShort();
                }
                streamPos += values.length * 2;
            }
        } catch (Exception ex) { }
        return values;
    }
}
