/*
 * Keeps settings in a 58-short buffer that app.storage2.SaveData loads and saves. Slot 0 holds the
 * marker 1 and slots 1 to 4 hold flag bits, 16 to a short. Slots 5, 6 and 7 hold levelHigh,
 * retryLimit and the offline flag. Slots 8 to 57 hold baseUrl characters, ended by CR and LF.
 */
package app.economy;

public final class SaveData {
	public static short[] storeBuffer = null;
	public static short[] shadowBuffer = null;
	private static short[] saveBuffer;
	private static int[] sizes;
	private static int[] altSizes;

	public static void initStore() {
		sizes = new int[]{1296, 784};
		altSizes = new int[]{1264, 784};
		int haveValidSave = 0;
		if(app.storage2.SaveData.load()) {
			// A stored buffer of the wrong length is replaced and saved, and haveValidSave stays
			// 0, so the defaults below are also built.
			if(storeBuffer.length != 58) {
				storeBuffer = new short[58];
				app.storage2.SaveData.save();
			} else {
				haveValidSave = 1;
			}
		}

		// saveBuffer is assigned here only when no valid save was found. After a successful load,
		// readSettings must run before setFlag or getFlag.
		if(haveValidSave == 0) {
			saveBuffer = storeBuffer = new short[58];
			SaveData.saveBuffer[0] = 1;
			SaveData.saveBuffer[1] = 0;
			SaveData.saveBuffer[5] = (short)FontData.fontSize;
			SaveData.saveBuffer[6] = 0;
			SaveData.saveBuffer[7] = 0;
			for(int i = 0; i < 50; ++i) {
				SaveData.saveBuffer[i + 8] = 0;
			}
		}

	}

	public static void setFlag(int flag, boolean value) {
        // Flag 20 maps to slot 2, bit 4. Flags 0 to 63 fit in slots 1 to 4.
        int flagBitIndex = flag / 16 + 1;
        int flagBit = flag - flag / 16 * 16;
		if(value) {
			SaveData.saveBuffer[flagBitIndex] = (short)(SaveData.saveBuffer[flagBitIndex] | 1 << flagBit);
		} else {
			SaveData.saveBuffer[flagBitIndex] = (short)(SaveData.saveBuffer[flagBitIndex] & ~(1 << flagBit));
		}
	}

    public static boolean getFlag(int flag) {
        int flagBitIndex = flag / 16 + 1;
        int flagBit = flag - flag / 16 * 16;

		return (saveBuffer[flagBitIndex] & 1 << flagBit) > 0;
	}

	public static void readSettings() {
        saveBuffer = storeBuffer;
		GameState.levelHigh = saveBuffer[5];
		GameState.retryLimit = saveBuffer[6];
        boolean isOffline = saveBuffer[7] == 1;
		GameState.offlineMode = isOffline;
        if(isOffline) {
			GameState.baseUrl = "";

            for(int i = 0; i < 50; ++i) {
                // Reading stops at CR or LF, or after 50 characters.
                if(saveBuffer[i + 8] == 13 || saveBuffer[i + 8] == 10) {
                    return;
                }

                GameState.baseUrl = GameState.baseUrl + (char)saveBuffer[i + 8];
            }
        } else {
			GameState.baseUrl = null;
        }

	}

	public static void writeSettings() {
        int len;
		SaveData.saveBuffer[0] = 1;
		SaveData.saveBuffer[5] = (short)GameState.levelHigh;
		SaveData.saveBuffer[6] = GameState.retryLimit;
		SaveData.saveBuffer[7] = (short)(GameState.offlineMode ?1 :0);
		// The URL can be at most 48 characters long so that CR and LF still fit. At length 48 they
		// land in slots 56 and 57.
		if(GameState.baseUrl != null && GameState.offlineMode) {
            len = GameState.baseUrl.length();

            for(int i = 0; i < len; ++i) {
				SaveData.saveBuffer[i + 8] = (short)GameState.baseUrl.charAt(i);
            }

			SaveData.saveBuffer[len + 8] = 13;
			SaveData.saveBuffer[len + 8 + 1] = 10;
        }

		app.storage2.SaveData.save();
	}
}
