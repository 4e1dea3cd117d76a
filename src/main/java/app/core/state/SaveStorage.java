package app.core.state;

import app.storage.ShortArrayStore;

/** Save-game record held as a short array. */
public final class SaveStorage {

    private static int[] screenSize;
    private static int[] altScreenSize;
    public static short[] saveData = null;
    private static short[] saveBuffer;
    public static short[] backupData = null;

    /** Loads persisted save data or initializes a fresh blank record. */
    public static void initialize() {
    	// Both sizes are set here and nowhere else.
    	screenSize = new int[] {1296, 784};
    	altScreenSize = new int[] {1264, 784};
        boolean loaded = ShortArrayStore.load();

        if (loaded) {
            // A stored record of the wrong length is replaced by a blank 58-short record and
            // saved, then handled as a fresh record below.
            if (saveData.length != 58) {
                saveData = new short[58];
                ShortArrayStore.save();
                loaded = false;
            }
        }

        if (!loaded) {
            saveData = new short[58];
            // saveBuffer aliases saveData and is only set here or in load(), so setFlag, getFlag
            // and save need one of those to run first.
            saveBuffer = saveData;
            // Layout: [0] marker 1, [1..4] flag words, [5] last scene, [6] revision, [7] save
            // present, [8..57] name characters.
            saveBuffer[0] = 1;
            saveBuffer[1] = 0;
            saveBuffer[5] = (short) FontData.columnOffsetA;
            saveBuffer[6] = 0;
            saveBuffer[7] = 0;
            for (int i = 0; i < 50; i++) {
                saveBuffer[i + 8] = 0;
            }
        }
    }

    /** Sets one flag bit in the save buffer; the boolean argument is not used. */
    public static void setFlag(int flag, boolean isSet) {
        // Flag 20 maps to word 2, bit 4; flags 0 to 63 fill words 1 to 4.
        int wordIndex = (flag / 16) + 1;
        int bitIndex = flag - ((flag / 16) * 16);
        saveBuffer[wordIndex] |= (short) (1 << bitIndex);
    }

    /**
     * Reads one flag bit from the save buffer.
     */
    public static boolean getFlag(int flag) {
        int wordIndex = (flag / 16) + 1;
        int bitIndex = flag - ((flag / 16) * 16);
        return ((saveBuffer[wordIndex] & (1 << bitIndex)) > 0);
    }

    /**
     * Pull the persisted flags and metadata from the save buffer into the runtime state.
     */
    public static void load() {
        saveBuffer = saveData;
        GameState.lastScene = saveBuffer[5];
        GameState.saveRevision = saveBuffer[6];
        GameState.hasSave = saveBuffer[7] == 1;

        if (GameState.hasSave) {
            // The name is rebuilt from empty, stopping at CR, at LF, or after 50 characters.
            GameState.saveName = "";
            for (int i = 0; i < 50; i++) {
                if ((saveBuffer[i + 8] == '\r') || (saveBuffer[i + 8] == '\n')) {
                    break;
                }
                GameState.saveName += (char) saveBuffer[i + 8];
            }
        } else {
            GameState.saveName = null;
        }
    }

    /**
     * Write the runtime flags and metadata back into the save buffer and commit it.
     */
    public static void save() {
        saveBuffer[0] = 1;
        saveBuffer[5] = (short) GameState.lastScene;
        saveBuffer[6] = GameState.saveRevision;
        saveBuffer[7] = (short) (GameState.hasSave ? 1 : 0);

        if (GameState.saveName != null) {
            if (GameState.hasSave) {
                int lengthA = GameState.saveName.length();

                for (int i = 0; i < lengthA; i++) {
                    saveBuffer[i + 8] = (short) GameState.saveName.charAt(i);
                }

                // CR LF follows the name and takes two slots, so a name of up to 48 characters
                // fits within the 50.
                saveBuffer[lengthA + 8] = (short) '\r';
                saveBuffer[(lengthA + 8) + 1] = (short) '\n';
            }
        }

        ShortArrayStore.save();
    }
}
