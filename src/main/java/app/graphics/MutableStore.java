/*
 * Holds replacement image bytes for each texture slot. They go in a private file named PMMutable
 * plus the slot number or, when writing that file failed, in a singly linked list of StoreNode
 * entries starting at head. readMutable looks for the file first and falls back to memory.
 * deleteMutable removes the file and touches the memory list only when no file was deleted.
 */
package app.graphics;

import dk.torlatro.android.PMActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class MutableStore {
    static StoreNode head;

    public static void deleteMutable(int i) {
        if (PMActivity.instance.deleteFile("PMMutable" + i)) return;
        MutableStore.removeMemory(i);
    }

    /**
     * Replaces the bytes of an existing node with this key, or else prepends a new node, so each
     * key appears at most once.
     */
    static void putMemory(int i, byte[] data) {
        StoreNode storeNode = head;
        while (storeNode != null) {
            if (storeNode.key == i) {
                storeNode.data = data;
                return;
            }
            storeNode = storeNode.next;
        }
        StoreNode storeNode2 = new StoreNode();
        storeNode2.key = i;
        storeNode2.data = data;
        storeNode2.next = head;
        head = storeNode2;
    }

    /**
     * When the name appears in the app's file list, reads the whole file in 64 KiB chunks. A read
     * error leaves the result null and falls back to memory. An empty file yields an empty array,
     * which is returned as is.
     */
    public static byte[] readMutable(int i) {
        byte[] data = null;
        String name = "PMMutable" + i;
        String[] files = PMActivity.instance.fileList();
        InputStream inputStream = null;
        for (String file : files) {
            if (!file.equals(name)) continue;
            try {
                int read;
                byte[] buffer = new byte[65536];
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(65536);
                inputStream = PMActivity.instance.openFileInput(name);
                while ((read = inputStream.read((byte[])buffer, (int)0, (int)65536)) > 0) {
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                data = byteArrayOutputStream.toByteArray();
            }
            catch (Exception exception) {
                // an unreadable file is skipped
            }
            finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (Exception exception) {
                    }
                }
            }
        }
        if (data != null) return data;
        return MutableStore.getMemory(i);
    }

    /**
     * Unlinks the first node with key n, handling the head on its own; a missing key changes
     * nothing.
     */
    private static void removeMemory(int n) {
        if (head == null) return;
        if (head.key != n) {
            StoreNode storeNode = head;
            while (storeNode.next != null) {
                if (storeNode.next.key == n) {
                    storeNode.next = storeNode.next.next;
                    return;
                }
                storeNode = storeNode.next;
            }
            return;
        }
        head = head.next;
    }

    private static byte[] getMemory(int n) {
        StoreNode storeNode = head;
        while (true) {
            if (storeNode == null) {
                return null;
            }
            if (storeNode.key == n) break;
            storeNode = storeNode.next;
        }
        return storeNode.data;
    }
}
