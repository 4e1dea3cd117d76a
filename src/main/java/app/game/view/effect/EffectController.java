/*
 * Builds and animates one board effect from a main sprite and a fixed secondary sprite. The main
 * sprite's frame set follows the mode and tier, and its glyph ids are remapped from baseIds to
 * picks in glyphTable. The constructor copies baseIds into currentIds, lets applyItems remap them
 * and set the tier, then builds the main sprite from that state. Later calls to setActive,
 * setState and applyItems only change mode, tier or currentIds and set dirty; the next advance
 * rebuilds the main sprite from them before stepping both sprites. findItemsOfType reads the
 * shared BridalixGame level and board to gather items a caller can pass in.
 */
package app.game.view.effect;

import app.collections.ObjectList;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.MersenneTwister;
import app.geometry.Point;
import app.ellatec.soap.MinigameResult;
import app.sprite.AnimatedActor;

/**
 * Drives one board effect: a main sprite whose glyph ids are remapped by instrument items, and a
 * secondary sprite drawn instead of it when playerSide is false.
 */
public final class EffectController {

    /**
     * Set whenever mode, tier or currentIds change after construction; advance consumes it by
     * rebuilding mainSprite, so such changes show from the next advance call, not at once.
     */
    private boolean dirty;

    /**
     * Frame set chosen on the main sprite; only applyItems changes it, through levelByType, so it
     * stays within 0..5; it also selects the action that setActive(false) schedules.
     */
    private int tier = 0;
    /**
     * Row of frameIds used whenever the main sprite is built, so it must stay within 0..2, the
     * values of the three MODE constants.
     */
    private int mode;
    public static int MODE_ON = 1;
    public static int MODE_BOOST = 2;
    public static int MODE_OFF = 0;
    /**
     * Sum of dt since the last setActive(true); it keeps growing in every mode but is only
     * compared with 3000 while in MODE_BOOST.
     */
    private int elapsed;
    private AnimatedActor secondarySprite;
    private Point position;
    private boolean playerSide;
    /**
     * One row per mode, indexed by MODE_OFF, MODE_ON and MODE_BOOST.
     */
    public static short[][] frameIds = {
        {15937, 15953, 15952, 15950, 15954, 15951},
        {15938, 15940, 15941, 15942, 15944, 15943},
        {15939, 15945, 15948, 15946, 15949, 15947}
    };
    /**
     * Glyph ids the main sprite is built with; entry i equals the first entry of glyphTable row i,
     * so a pick of column 0 leaves that glyph unchanged.
     */
    private static short[] baseIds = {7560, 7585, 7586, 7587, 7664, 7687, 7688, 7686, 7764, 7789, 7435, 7460, 7485, 7510, 7535};
    /**
     * Indexed by item type 0..11: types 0 to 6 give tier 0, 7 gives 1, and so on up
     * to 11 giving 5.
     */
    private static short[] levelByType = {0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5};
    /**
     * Fifteen rows, one per baseIds slot, each with 25 choices; applyItems picks a column with
     * featureId modulo the row length, so a roll of 50 picks column 0.
     */
    private static short[][] glyphTable = {
        {7560, 7561, 7562, 7563, 7564, 7565, 7566, 7567, 7568, 7573, 7577, 7578, 7579, 7574, 7575, 7569, 7580, 7570, 7581, 7582, 7583, 7571, 7572, 7584, 7576},
        {7585, 7588, 7589, 7590, 7591, 7600, 7601, 7602, 7603, 7624, 7645, 7646, 7647, 7611, 7612, 7613, 7614, 7627, 7654, 7655, 7656, 7630, 7631, 7639, 7640},
        {7586, 7596, 7597, 7598, 7599, 7607, 7608, 7609, 7610, 7626, 7651, 7652, 7653, 7619, 7620, 7621, 7622, 7629, 7636, 7637, 7638, 7634, 7635, 7643, 7644},
        {7587, 7592, 7593, 7594, 7595, 7604, 7605, 7606, 7623, 7625, 7648, 7649, 7650, 7615, 7616, 7617, 7618, 7628, 7657, 7658, 7659, 7632, 7633, 7641, 7642},
        {7664, 7660, 7661, 7662, 7663, 7665, 7666, 7672, 7673, 7667, 7674, 7675, 7676, 7668, 7677, 7678, 7679, 7669, 7680, 7681, 7682, 7670, 7683, 7684, 7671},
        {7687, 7694, 7695, 7696, 7697, 7722, 7723, 7724, 7725, 7705, 7706, 7707, 7704, 7716, 7717, 7749, 7750, 7746, 7755, 7756, 7757, 7734, 7735, 7736, 7737},
        {7688, 7692, 7698, 7699, 7700, 7726, 7727, 7728, 7729, 7710, 7711, 7708, 7709, 7718, 7719, 7751, 7752, 7747, 7758, 7759, 7760, 7738, 7739, 7740, 7741},
        {7686, 7693, 7701, 7702, 7703, 7730, 7731, 7732, 7733, 7715, 7712, 7713, 7714, 7720, 7721, 7753, 7754, 7748, 7761, 7762, 7763, 7742, 7743, 7744, 7745},
        {7764, 7765, 7780, 7781, 7782, 7777, 7774, 7775, 7776, 7771, 7772, 7773, 7770, 7778, 7779, 7784, 7785, 7783, 7786, 7787, 7788, 7766, 7768, 7769, 7767},
        {7789, 7790, 7791, 7792, 7793, 7795, 7801, 7802, 7803, 7794, 7804, 7805, 7806, 7796, 7797, 7807, 7808, 7798, 7809, 7810, 7811, 7799, 7812, 7813, 7800},
        {7435, 7436, 7442, 7443, 7444, 7437, 7445, 7446, 7447, 7438, 7448, 7449, 7450, 7439, 7451, 7452, 7453, 7440, 7454, 7455, 7456, 7441, 7457, 7458, 7459},
        {7460, 7462, 7467, 7468, 7469, 7463, 7470, 7471, 7472, 7464, 7473, 7474, 7475, 7461, 7476, 7477, 7478, 7465, 7479, 7480, 7481, 7466, 7482, 7483, 7484},
        {7485, 7486, 7502, 7503, 7504, 7487, 7505, 7506, 7507, 7488, 7508, 7509, 7492, 7489, 7493, 7494, 7495, 7490, 7496, 7497, 7498, 7491, 7499, 7500, 7501},
        {7510, 7511, 7517, 7518, 7519, 7512, 7520, 7521, 7522, 7513, 7523, 7524, 7525, 7514, 7526, 7527, 7528, 7515, 7529, 7530, 7531, 7516, 7532, 7533, 7534},
        {7535, 7536, 7542, 7543, 7544, 7537, 7545, 7546, 7547, 7538, 7548, 7549, 7550, 7539, 7551, 7552, 7553, 7540, 7554, 7555, 7556, 7541, 7557, 7558, 7559}
    };

    private AnimatedActor mainSprite;
    /**
     * Replacement id for each baseIds slot, same length and order; it starts as a copy of baseIds
     * and only applyItems rewrites it.
     */
    private short[] currentIds;

    /**
     * Returns 12, the size of levelByType, which is the range of type values applyItems can
     * index rather than the number of tiers.
     */
    public static int getTierCount() {
        return levelByType.length;
    }

    /**
     * Collects the board slots of level entries whose type matches, in entry order; no match
     * yields an empty array. BridalixGame.level and BridalixGame.board must already be set.
     */
    public static MinigameResult[] findItemsOfType(int type) {
        int idx;
        ObjectList list = new ObjectList();
        idx = 0;
        do {
            // The scan stops at the end of level.accounts; each matching entry's accId must be a
            // valid index into board.accounts.
            if (idx >= BridalixGame.level.accounts.length) {
                break;
            }
            // memberId is compared with type, and a match adds the board entry named by accId, not
            // the level entry itself.
            if (BridalixGame.level.accounts[idx].memberId == type) {
                list.add(BridalixGame.board.accounts[BridalixGame.level.accounts[idx].accId]);
            }
            idx++;
        } while (true);
        // The ObjectList is copied into a typed array of exactly its size; two matching level
        // entries with the same accId put that board entry in twice.
        MinigameResult[] result = new MinigameResult[list.getSize()];
        idx = 0;
        do {
            if (idx >= result.length) {
                break;
            }
            result[idx] = (MinigameResult) list.get(idx);
            idx++;
        } while (true);
        return result;
    }

    /**
     * items may be null, in which case the tier stays 0 and every glyph keeps its base id; mode
     * must be 0..2 because it indexes frameIds.
     */
    public EffectController(Point position, int mode, MinigameResult[] items, boolean playerSide) {
        this.playerSide = playerSide;
        this.mode = mode;
        // currentIds is filled before applyItems runs because applyItems writes into it;
        // mainSprite is still null then, so its putMapping calls are skipped and the remapped ids
        // reach the sprite through the constructor call below.
        currentIds = new short[baseIds.length];
        for (int i = 0; i < currentIds.length; i++) {
            currentIds[i] = baseIds[i];
        }
        if (items != null) {
            applyItems(items);
        }
        mainSprite = new AnimatedActor(frameIds[this.mode], baseIds, currentIds);
        mainSprite.setTransform(7819);
        mainSprite.switchFrameSet(tier);
        // Cleared because the sprite was just built from the current mode, tier and ids; leaving
        // applyItems' flag set would rebuild it again on the first advance.
        dirty = false;
        // Both sprites receive this same Point instance, and advance reuses it when it rebuilds
        // the main sprite.
        this.position = new Point(position);
        mainSprite.setWorldPos(this.position);
        // A random starting frame keeps effects created together from animating in step.
        mainSprite.setFrameIndex(MersenneTwister.nextRange(0, 500));
        // The secondary sprite is never rebuilt; only its visible flag changes, through setState.
        secondarySprite = new AnimatedActor((short)15956);
        secondarySprite.setTransform(4495);
        secondarySprite.setWorldPos(this.position);
    }

    public final AnimatedActor getMainSprite() {
        return mainSprite;
    }

    /**
     * Rebuilds first, then steps, so a mode change made during this call (the boost timeout)
     * appears on the next call. Example with dt 16 after setActive(true): elapsed is 2992 after
     * 187 calls and 3008 after 188, so that call switches to MODE_ON and the 189th rebuilds.
     */
    public final void advance(int dt) {
        // rebuild the main sprite after its mode or glyph mapping changed
        if (dirty) {
            mainSprite = new AnimatedActor(frameIds[mode], baseIds, currentIds);
            mainSprite.setTransform(7819);
            mainSprite.switchFrameSet(tier);
            mainSprite.setWorldPos(position);
            // Each rebuild picks a new random frame, so the animation restarts at an arbitrary
            // point whenever the mode or mapping changes.
            mainSprite.setFrameIndex(MersenneTwister.nextRange(0, 500));
        }
        dirty = false;
        mainSprite.advance(dt);
        secondarySprite.advance(dt);
        elapsed += dt;
        if (mode == MODE_BOOST && elapsed > 3000) {
            mode = MODE_ON;
            dirty = true;
        }
    }

    /**
     * Exactly one sprite is drawn, picked by playerSide.
     */
    public final void draw(Point camera) {
        if (playerSide) {
            mainSprite.drawRotated(camera, 0);
        } else {
            secondarySprite.drawRotated(camera, 0);
        }
    }

    /**
     * true enters MODE_BOOST and restarts the timer that advance uses to fall back to MODE_ON;
     * false enters MODE_OFF and schedules an action picked by the current tier, with none for tier
     * 0.
     */
    public final void setActive(boolean active) {
        if (active) {
            mode = MODE_BOOST;
            dirty = true;
            elapsed = 0;
        } else {
            mode = MODE_OFF;
            dirty = true;
            switch (tier) {
                case 5:
                    ActionQueue.scheduleWithDefault(813);
                    break;
                case 4:
                    ActionQueue.scheduleWithDefault(823);
                    break;
                case 3:
                    ActionQueue.scheduleWithDefault(822);
                    break;
                case 2:
                    ActionQueue.scheduleWithDefault(821);
                    break;
                case 1:
                    ActionQueue.scheduleWithDefault(824);
                    break;
                default:
                    break;
            }
        }
    }

    public final boolean isPlayerSide() {
        return playerSide;
    }

    /**
     * The last isInstrument entry decides the tier, and type must be 0..11 whenever
     * isInstrument is set. Type
     * picks glyph rows: 1 to row 0, 2 to rows 1-3, 3 to row 4, 4 to rows 5-7, 5..11 to rows 8..14;
     * other types only mark the sprite dirty.
     */
    public final void applyItems(MinigameResult[] items) {
        // An empty array changes nothing and leaves dirty as it was; every entry must be non-null.
        for (int i = 0; i < items.length; i++) {
            MinigameResult entry = items[i];
            // Only instrument entries set the tier, so non-instrument entries still remap glyphs
            // without touching it.
            if (entry.isInstrument) {
                tier = levelByType[entry.type];
            }
            int type = entry.type;
            // featureId must be non-negative, since % keeps the sign of the roll. Example: a roll
            // of 53 picks column 53 % 25 = 3.
            int roll = entry.featureId;
            switch (type) {
                case 11:
                    int idx10 = roll % glyphTable[14].length;
                    currentIds[14] = glyphTable[14][idx10];
                    // When the sprite already exists the mapping is also pushed into it directly;
                    // dirty below still forces a full rebuild on the next advance.
                    if (mainSprite != null) {
                        mainSprite.putMapping(baseIds[14], currentIds[14]);
                    }
                    break;
                case 10:
                    int idx9 = roll % glyphTable[13].length;
                    currentIds[13] = glyphTable[13][idx9];
                    if (mainSprite != null) {
                        mainSprite.putMapping(baseIds[13], currentIds[13]);
                    }
                    break;
                case 9:
                    int idx8 = roll % glyphTable[12].length;
                    currentIds[12] = glyphTable[12][idx8];
                    if (mainSprite != null) {
                        mainSprite.putMapping(baseIds[12], currentIds[12]);
                    }
                    break;
                case 8:
                    int idx7 = roll % glyphTable[11].length;
                    currentIds[11] = glyphTable[11][idx7];
                    if (mainSprite != null) {
                        mainSprite.putMapping(baseIds[11], currentIds[11]);
                    }
                    break;
                case 7:
                    int idx6 = roll % glyphTable[10].length;
                    currentIds[10] = glyphTable[10][idx6];
                    if (mainSprite != null) {
                        mainSprite.putMapping(baseIds[10], currentIds[10]);
                    }
                    break;
                case 6:
                    int idx5 = roll % glyphTable[9].length;
                    currentIds[9] = glyphTable[9][idx5];
                    if (mainSprite != null) {
                        mainSprite.putMapping(baseIds[9], currentIds[9]);
                    }
                    break;
                case 5:
                    int idx4 = roll % glyphTable[8].length;
                    currentIds[8] = glyphTable[8][idx4];
                    if (mainSprite != null) {
                        mainSprite.putMapping(baseIds[8], currentIds[8]);
                    }
                    break;
                // Types 4 and 2 use one column for three rows, so those three glyphs always change
                // together. Example: a roll of 30 gives column 5, setting slots 5, 6 and 7 to
                // glyphTable[5][5], glyphTable[6][5] and glyphTable[7][5].
                case 4:
                    int idx3 = roll % glyphTable[5].length;
                    currentIds[5] = glyphTable[5][idx3];
                    currentIds[6] = glyphTable[6][idx3];
                    currentIds[7] = glyphTable[7][idx3];
                    if (mainSprite != null) {
                        mainSprite.putMapping(baseIds[5], currentIds[5]);
                        mainSprite.putMapping(baseIds[6], currentIds[6]);
                        mainSprite.putMapping(baseIds[7], currentIds[7]);
                    }
                    break;
                case 3:
                    int idx2 = roll % glyphTable[4].length;
                    currentIds[4] = glyphTable[4][idx2];
                    if (mainSprite != null) {
                        mainSprite.putMapping(baseIds[4], currentIds[4]);
                    }
                    break;
                case 2:
                    int idx0 = roll % glyphTable[1].length;
                    currentIds[1] = glyphTable[1][idx0];
                    currentIds[2] = glyphTable[2][idx0];
                    currentIds[3] = glyphTable[3][idx0];
                    if (mainSprite != null) {
                        mainSprite.putMapping(baseIds[1], currentIds[1]);
                        mainSprite.putMapping(baseIds[2], currentIds[2]);
                        mainSprite.putMapping(baseIds[3], currentIds[3]);
                    }
                    break;
                case 1:
                    int idx1 = roll % glyphTable[0].length;
                    currentIds[0] = glyphTable[0][idx1];
                    if (mainSprite != null) {
                        mainSprite.putMapping(baseIds[0], currentIds[0]);
                    }
                    break;
                default:
                    break;
            }
            // Set for every entry, including types with no glyph change, so any non-empty call
            // causes a rebuild.
            dirty = true;
        }
    }

    /**
     * Tests the main sprite regardless of playerSide, even when draw shows the secondary sprite.
     */
    public final boolean hitTest(Point point) {
        return mainSprite.containsPoint(point);
    }

    /**
     * States 1 and 2 both switch to MODE_OFF and differ only in the secondary sprite's visibility;
     * 3 switches to MODE_ON, and other values change nothing. elapsed is not reset here.
     */
    public final void setState(int state) {
        switch (state) {
            case 1:
                mode = MODE_OFF;
                dirty = true;
                // This flag matters only when playerSide is false, since only then does draw use
                // the secondary sprite.
                if (secondarySprite != null) {
                    secondarySprite.visible = true;
                }
                break;
            case 2:
                mode = MODE_OFF;
                dirty = true;
                if (secondarySprite != null) {
                    secondarySprite.visible = false;
                }
                break;
            case 3:
                mode = MODE_ON;
                dirty = true;
                if (secondarySprite != null) {
                    secondarySprite.visible = false;
                }
                break;
            default:
                break;
        }
    }
}
