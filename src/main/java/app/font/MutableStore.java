/*
 * Keeps byte blobs per integer id, preferring private app files named PMMutable plus the id and
 * falling back to an in-memory linked list of PendingEntry when a file write fails.
 * Effects.updateTexture writes, readMutable reads the file first and then the list, and
 * deleteMutable clears one or the other.
 */
package app.font;

import dk.torlatro.android.PMActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class MutableStore {
	static PendingEntry pending;

	/**
	 * The in-memory list is searched only when deleteFile reports that no file was removed.
	 */
	public static void deleteMutable(int id) {
		String fileName = "PMMutable" + id;
		if (!PMActivity.instance.deleteFile(fileName)) {
			removePending(id);
		}

	}

	/**
	 * Replacing the data of an existing key keeps each id at most once in the list; new ids go to
	 * the head.
	 */
	static void putPending(int id, byte[] data) {
		for (PendingEntry entry = pending; entry != null; entry = entry.next) {
			if (entry.key == id) {
				entry.data = data;
				return;
			}
		}

		PendingEntry created = new PendingEntry();
		created.key = id;
		created.data = data;
		created.next = pending;
		pending = created;
	}

	/**
	 * Unlinks the first entry with the id, handling the head separately because it has no
	 * predecessor.
	 */
	private static void removePending(int id) {
		if (pending != null) {
			if (pending.key != id) {
				for (PendingEntry entry = pending; entry.next != null; entry = entry.next) {
					if (entry.next.key == id) {
						entry.next = entry.next.next;
						break;
					}
				}

			} else {
				pending = pending.next;
			}
		}
	}

	private static byte[] findPending(int id) {
		PendingEntry entry = pending;

		while (true) {
			if (entry != null) {
				if (entry.key != id) {
					entry = entry.next;
					continue;
				}

				return entry.data;
			}

			return null;
		}
	}

	/**
	 * Looks for an exact file name match, reads the file in 64 KiB chunks until read returns 0 or
	 * less, and on any exception returns the in-memory copy instead; null means neither exists.
	 */
	public static byte[] readMutable(int id) {
		byte[] result = null;
		String fileName = "PMMutable" + id;
		String[] files = PMActivity.instance.fileList();
		int fileCount = files.length;
		int fileIndex = 0;
		String file;
		InputStream input = null;

		while (true) {
			if (fileIndex < fileCount) {
				file = files[fileIndex];
				if (!file.equals(fileName)) {
					++fileIndex;
					continue;
				}

				try {
					byte[] chunk = new byte[65536];
					ByteArrayOutputStream output = new ByteArrayOutputStream(65536);
					input = PMActivity.instance.openFileInput(fileName);

					while (true) {
						int read = input.read(chunk, 0, chunk.length);
						if (read <= 0) {
							result = output.toByteArray();
							break;
						}

						output.write(chunk, 0, read);
					}
				} catch (Exception e) {
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (Exception e) {
						}
					}

				}
			}

			// fall back to data kept in memory when no file could be read
			if (result != null) {
				return result;
			} else {
				result = findPending(id);
				return result;
			}
		}
	}
}
