/*
 * Keeps byte arrays by integer id, preferring app-private files named "PMMutable" plus the id and
 * falling back on a static linked list of StoreNode entries headed by storeHead. loadStored reads
 * the file when one exists and otherwise searches the list; putStored writes only the list;
 * deleteStored removes the file and touches the list only when no file was deleted.
 */
package app.render;

import dk.torlatro.android.PMActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class MutableDataStore 
{

	static StoreNode storeHead;
	
 	public static void deleteStored(int id)
    {
        String fileName = "PMMutable" + id;

        // First delete from disk
        boolean deleted = PMActivity.instance.deleteFile(fileName);
        // A successful file deletion returns here, leaving any list entry with the same id in
        // place.
        if (deleted) return;

        // If fail, delete from memory
        removeStored(id);
    }

    /**
     * Replaces the bytes of an existing node with the same id, otherwise pushes a new head node,
     * so each id appears at most once in the list.
     */
    static void putStored(int id, byte[] data)
    {
        StoreNode item = storeHead;

        while (item != null)
        {
            if (item.key == id)
            {
                item.data = data;
                return;
            }

            // Go to next item
            item = item.next;
        }

        // Insert at head
        item = new StoreNode();
        item.key = id;
        item.data = data;
        item.next = storeHead;

        storeHead = item;
    }

    public static byte[] loadStored(int id)
    {
        // First attempt: Attempt to load from disk
        byte[] data = null;
        String fileName = "PMMutable" + id;

        // Scans the app's file list for an exact name match before opening, so a missing file is
        // skipped rather than opened.
        for (String fileNameFound : PMActivity.instance.fileList())
            if (fileNameFound.equals(fileName))
            {
                InputStream readStream = null;

                try
                {
                    int bufferSize = 65536;
                    byte[] buffer = new byte[bufferSize];
                    ByteArrayOutputStream dataStream = new ByteArrayOutputStream(bufferSize);
                    readStream = PMActivity.instance.openFileInput(fileName);

                    // Reads in 64 KiB chunks until read returns zero or less; any exception before
                    // toByteArray leaves data null, which sends the lookup to the list below.
                    while (true)
                    {
                        int readSize = readStream.read(buffer, 0, bufferSize);
                        if (readSize <= 0) break;

                        dataStream.write(buffer, 0, readSize);
                    }

                    data = dataStream.toByteArray();
                }
                catch (Exception ex)
                {
                } finally
                {
                    if (readStream != null)
                        try
                        {
                            readStream.close();
                        } catch (Exception ex)
                        {
                        }
                }
            }

        // If file could not be loaded, load from memory
        if (data == null) data = findStored(id);

        return data;
    }

    /**
     * Unlinks only the first node with the id; an empty list or an absent id changes nothing.
     */
    private static void removeStored(int id)
    {
        StoreNode item = storeHead;
        if (item == null) return;

        if (item.key == id)
        {
            // remove from head
            storeHead = storeHead.next;
            return;
        }

        // Remove from list somewhere
        while (item.next != null)
        {
            if (item.next.key == id)
            {
                item.next = item.next.next;
                return;
            }

            item = item.next;
        }
    }

    /**
     * Returns null when no node has the id.
     */
    private static byte[] findStored(int id)
    {
        StoreNode item = storeHead;

        while (item != null)
        {
            if (item.key == id) return item.data;
            item = item.next;
        }

        return null;
    }
    
}
