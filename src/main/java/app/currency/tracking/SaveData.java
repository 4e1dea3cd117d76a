/*
 * Keeps settings in a 58-short buffer persisted through ShortArrayStore. initDefaults loads the
 * buffer or builds defaults, load copies it into ServiceConfig, and save copies ServiceConfig back
 * and persists it. Slots from 1 hold bit flags, slots 5 to 7 the limit, version and ready flag,
 * and slots 8 to 57 the base URL, one char per short.
 */
package app.currency.tracking;

import app.bits.ShortArrayStore;

/**
 * Persisted settings storage using {@link ShortArrayStore}.
 */
public final class SaveData {

	private static int[] screenSizes;

	private static int[] altScreenSizes;

	public static short[] saveBuffer = null;

	public static short[] backupBuffer = null;

	private static short[] data;

	/**
	 * Loads stored data, or fills in defaults when nothing valid is stored.
	 */
	public static void initDefaults() {
		screenSizes = (new int[] {656, 400});
		altScreenSizes = (new int[] {624, 400});

		boolean loaded = false;
		if (ShortArrayStore.loadShorts()) {
			loaded = true;
			// A stored buffer of the wrong length is replaced with a blank one and saved, then
			// gets the default fill below.
			if (saveBuffer.length != 58) {
				saveBuffer = new short[58];
				ShortArrayStore.saveShorts();
				loaded = false;
			}
		}
		if (!loaded) {
			saveBuffer = new short[58];
			data = saveBuffer;
			data[0] = 1;
			data[1] = 0;
			data[5] = (short) ActionQueue.initialLevel;
			data[6] = 0;
			data[7] = 0;
			for (int index = 0; index < 50; index++) {
				data[index + 8] = 0;
			}
		}
	}

	/**
	 * Sets a bit flag.
	 */
	public static void setFlag(final int bitIndex, final boolean value) {
		// Sixteen flags per short from slot 1: bitIndex 20 gives slot 2, bit 4.
		final int slot = bitIndex / 16 + 1;
		final int bit = bitIndex - (bitIndex / 16 * 16);
		data[slot] = (short) (value ? ((1 << bit) | data[slot]) : (~(1 << bit) & data[slot]));
	}

	/**
	 * Returns a bit flag.
	 */
	public static boolean getFlag(final int bitIndex) {
		final int slot = bitIndex / 16 + 1;
		final int bit = bitIndex - (bitIndex / 16 * 16);
		return (data[slot] & (1 << bit)) > 0;
	}

	/**
	 * Copies values from the save buffer into global settings.
	 */
	public static void load() {
		data = saveBuffer;
		ServiceConfig.defaultLimit = data[5];
		ServiceConfig.versionCode = data[6];
		ServiceConfig.ready = (data[7] == 1);
		if (ServiceConfig.ready) {
			ServiceConfig.baseUrl = "";
			// Reads at most 50 chars, stopping early at the CR or LF that save writes after the
			// string.
			for (int index = 0; index < 50 && data[index + 8] != 13 && data[index + 8] != 10; index++) {
				ServiceConfig.baseUrl += (char) data[index + 8];
			}
		} else {
			ServiceConfig.baseUrl = null;
		}
	}

	/**
	 * Stores global settings and persists to storage.
	 */
	public static void save() {
		data[0] = 1;
		data[5] = (short) ServiceConfig.defaultLimit;
		data[6] = ServiceConfig.versionCode;
		data[7] = (short) (ServiceConfig.ready ? 1 : 0);
		if (ServiceConfig.baseUrl != null && ServiceConfig.ready) {
			final int length = ServiceConfig.baseUrl.length();
			for (int index = 0; index < length; index++) {
				data[index + 8] = (short) ServiceConfig.baseUrl.charAt(index);
			}
			// The CR LF pair ends the string for load and must fit by slot 57, so the URL holds at
			// most 48 chars.
			data[length + 8] = 0x0d;
			data[length + 8 + 1] = 0x0a;
		}
		ShortArrayStore.saveShorts();
	}

}
