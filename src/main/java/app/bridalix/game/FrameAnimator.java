/*
 * Animates one sprite whose image ids depend on a mode and on per-entry progress values. The
 * constructor and applyFrames fill a per-instance copy of baseIds with substitutes picked from
 * frameLookup. The main sprite is built from the frameIds row for the current mode plus that
 * base-to-substitute mapping. Mode changes from setActive, setState and the timed drop in advance
 * only set the dirty flag, and the next advance call rebuilds the main sprite, so a change shows
 * one tick later. draw shows either the main sprite or the overlay sprite, chosen by the front
 * flag.
 */
package app.bridalix.game;

import app.core.state.ActionQueue;
import app.core.state.ItemList.ObjectList;
import app.core.state.MersenneRandom;
import app.game.soap.ProgressData;
import app.geom2.Vector2i;
import app.media.Sprite;

public final class FrameAnimator {

	/**
	 * One row of six ids per mode, indexed by STATE_IDLE, STATE_ON and STATE_MAX (0 to 2).
	 * frameMap yields frameKind values from 0 to 5.
	 */
	public static short[][] frameIds;

	/**
	 * Fifteen slot ids. Each is also the first entry of the matching frameLookup row, so variation
	 * 0 leaves that slot at its base id.
	 */
	private static short[] baseIds;

	/**
	 * Fifteen rows of 25 substitutes, with row k serving slot k of baseIds. applyFrames picks an
	 * entry by taking a variation modulo the row length.
	 */
	private static short[][] frameLookup;

	/**
	 * Maps a progress kind (progressB, 0 to 11) to a frameKind: kinds 0 to 6 give 0, and kinds 7
	 * to 11 give 1 to 5.
	 */
	private static short[] frameMap;
    public static int STATE_IDLE;
    public static int STATE_ON;
    public static int STATE_MAX;

    private boolean inFront;
	/**
	 * Parallel to baseIds: slot k holds the id used in place of baseIds[k]. It starts as a copy,
	 * so unset slots keep their base id.
	 */
	private short[] currentIds;
	/**
	 * Set only from frameMap by flagged progress entries. It chooses the sprite frame and the
	 * action queued by setActive(false).
	 */
	private int frameKind;
	private int mode;
	/**
	 * Milliseconds summed by advance. It is reset only when setActive(true) enters STATE_MAX, and
	 * it ends that mode once it passes 3000.
	 */
	private int elapsed;
	private Sprite mainSprite;
	private Vector2i position;
	private Sprite overlaySprite;
	/**
	 * When true, the next advance rebuilds mainSprite from mode, frameKind and currentIds before
	 * stepping it.
	 */
	private boolean dirty;

	public FrameAnimator(Vector2i position, int state, ProgressData[] progress, boolean front) {
		this.frameKind = 0;
		this.inFront = front;
		this.mode = state;
        // The array is copied rather than aliased, because applyFrames writes into currentIds and
        // the static baseIds table is shared by every instance.
        this.currentIds = new short[baseIds.length];
		for (int i = 0; i < this.currentIds.length; i++)
			this.currentIds[i] = baseIds[i];
		// mainSprite is still null here, so applyFrames only fills currentIds and skips its live
		// putFrameTarget calls.
		if (progress != null)
			applyFrames(progress);
        this.mainSprite = new Sprite(frameIds[this.mode], baseIds, this.currentIds);
		this.mainSprite.setTransform(7819);
		this.mainSprite.setFrame(this.frameKind);
		// applyFrames set dirty for each entry, but the sprite just built already reflects
		// currentIds. Clearing the flag avoids a rebuild on the first advance.
		this.dirty = false;
        // This copy is passed to both sprites and to every rebuild in advance.
        this.position = new Vector2i(position);
		this.mainSprite.setPosition(this.position);
		this.mainSprite.setAnimationSpeed(MersenneRandom.nextRange(0, 500));
		this.overlaySprite = new Sprite((short)15956);
		this.overlaySprite.setTransform(4495);
		this.overlaySprite.setPosition(this.position);
	}
	
	/**
	 * Returns 12, the number of progress kinds that frameMap covers.
	 */
	public static int frameCount() {
		return frameMap.length;
	}

	static {
		frameIds = new short[][] { { 15937, 15953, 15952, 15950, 15954, 15951 }, { 15938, 15940, 15941, 15942, 15944, 15943 }, { 15939, 15945, 15948, 15946, 15949, 15947 } };
		baseIds = new short[] { 7560, 7585, 7586, 7587, 7664, 7687, 7688, 7686, 7764, 7789, 7435, 7460, 7485, 7510, 7535 };
		frameLookup = new short[][] {
				{ 7560, 7561, 7562, 7563, 7564, 7565, 7566, 7567, 7568, 7573, 7577, 7578, 7579, 7574, 7575, 7569, 7580, 7570, 7581, 7582, 7583, 7571, 7572, 7584, 7576 },
				{ 7585, 7588, 7589, 7590, 7591, 7600, 7601, 7602, 7603, 7624, 7645, 7646, 7647, 7611, 7612, 7613, 7614, 7627, 7654, 7655, 7656, 7630, 7631, 7639, 7640 },
				{ 7586, 7596, 7597, 7598, 7599, 7607, 7608, 7609, 7610, 7626, 7651, 7652, 7653, 7619, 7620, 7621, 7622, 7629, 7636, 7637, 7638, 7634, 7635, 7643, 7644 },
				{ 7587, 7592, 7593, 7594, 7595, 7604, 7605, 7606, 7623, 7625, 7648, 7649, 7650, 7615, 7616, 7617, 7618, 7628, 7657, 7658, 7659, 7632, 7633, 7641, 7642 },
				{ 7664, 7660, 7661, 7662, 7663, 7665, 7666, 7672, 7673, 7667, 7674, 7675, 7676, 7668, 7677, 7678, 7679, 7669, 7680, 7681, 7682, 7670, 7683, 7684, 7671 },
				{ 7687, 7694, 7695, 7696, 7697, 7722, 7723, 7724, 7725, 7705, 7706, 7707, 7704, 7716, 7717, 7749, 7750, 7746, 7755, 7756, 7757, 7734, 7735, 7736, 7737 },
				{ 7688, 7692, 7698, 7699, 7700, 7726, 7727, 7728, 7729, 7710, 7711, 7708, 7709, 7718, 7719, 7751, 7752, 7747, 7758, 7759, 7760, 7738, 7739, 7740, 7741 },
				{ 7686, 7693, 7701, 7702, 7703, 7730, 7731, 7732, 7733, 7715, 7712, 7713, 7714, 7720, 7721, 7753, 7754, 7748, 7761, 7762, 7763, 7742, 7743, 7744, 7745 },
				{ 7764, 7765, 7780, 7781, 7782, 7777, 7774, 7775, 7776, 7771, 7772, 7773, 7770, 7778, 7779, 7784, 7785, 7783, 7786, 7787, 7788, 7766, 7768, 7769, 7767 },
				{ 7789, 7790, 7791, 7792, 7793, 7795, 7801, 7802, 7803, 7794, 7804, 7805, 7806, 7796, 7797, 7807, 7808, 7798, 7809, 7810, 7811, 7799, 7812, 7813, 7800 },
				{ 7435, 7436, 7442, 7443, 7444, 7437, 7445, 7446, 7447, 7438, 7448, 7449, 7450, 7439, 7451, 7452, 7453, 7440, 7454, 7455, 7456, 7441, 7457, 7458, 7459 },
				{ 7460, 7462, 7467, 7468, 7469, 7463, 7470, 7471, 7472, 7464, 7473, 7474, 7475, 7461, 7476, 7477, 7478, 7465, 7479, 7480, 7481, 7466, 7482, 7483, 7484 },
				{ 7485, 7486, 7502, 7503, 7504, 7487, 7505, 7506, 7507, 7488, 7508, 7509, 7492, 7489, 7493, 7494, 7495, 7490, 7496, 7497, 7498, 7491, 7499, 7500, 7501 },
				{ 7510, 7511, 7517, 7518, 7519, 7512, 7520, 7521, 7522, 7513, 7523, 7524, 7525, 7514, 7526, 7527, 7528, 7515, 7529, 7530, 7531, 7516, 7532, 7533, 7534 },
				{ 7535, 7536, 7542, 7543, 7544, 7537, 7545, 7546, 7547, 7538, 7548, 7549, 7550, 7539, 7551, 7552, 7553, 7540, 7554, 7555, 7556, 7541, 7557, 7558, 7559 }
		};
		
		STATE_IDLE = 0;
		STATE_ON = 1;
		STATE_MAX = 2;

		frameMap = new short[] { 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5 };
	}

	/**
	 * Scans every stage entry in order and collects the level progress record that each matching
	 * entry points to through its index. Entries of another kind are skipped, and when nothing
	 * matches the result is an empty array. The result suits the constructor or applyFrames.
	 */
	public static ProgressData[] framesFor(int frameIndex) {
		
		ObjectList objects = new ObjectList();
		for (int i = 0; i < BridalixGame.stage.entries.length; i++) {
			if (BridalixGame.stage.entries[i].kind == frameIndex)
				objects.add(BridalixGame.level.progresses[BridalixGame.stage.entries[i].index]);
		}
		
		// The records are copied into a typed array, and each element needs the cast because
		// ObjectList returns them untyped.
		ProgressData[] outFrames = new ProgressData[objects.getSize()];
		for (int i = 0; i < outFrames.length; i++) {
			outFrames[i] = (ProgressData)objects.get(i);
		}
		
		return outFrames;
	}

	public final Sprite getMainSprite() {
		return this.mainSprite;
	}

	public final void advance(int delta) {
		
		// The rebuild repeats the constructor's setup, including a new random animation speed, so
		// timing restarts with each mode or slot change.
		if (this.dirty) {
			this.mainSprite = new Sprite(frameIds[this.mode], baseIds, this.currentIds);
			this.mainSprite.setTransform(7819);
			this.mainSprite.setFrame(this.frameKind);
			this.mainSprite.setPosition(this.position);
			this.mainSprite.setAnimationSpeed(MersenneRandom.nextRange(0, 500));
		}
		this.dirty = false;
		this.mainSprite.advance(delta);
		this.overlaySprite.advance(delta);
		this.elapsed += delta;
		// STATE_MAX lasts until elapsed passes 3000 ms, then falls back to STATE_ON. For example,
		// deltas of 1000 switch on the fourth call, when elapsed reaches 4000.
		if (this.mode == STATE_MAX && this.elapsed > 3000) {
			this.mode = STATE_ON;
			// The sprite is rebuilt on the following advance, not in this one.
			this.dirty = true;
		}
	}

	public final void draw(Vector2i position) {
		// Only one sprite is drawn: front instances show the main sprite, and the others show only
		// the overlay.
		if (this.inFront)
			this.mainSprite.drawLayers(position, 0);
		else
			this.overlaySprite.drawLayers(position, 0);
	}

	/**
	 * Passing true enters STATE_MAX and restarts the 3000 ms count. Passing false returns to
	 * STATE_IDLE and queues one action chosen by frameKind; frameKind 0 queues nothing.
	 */
	public final void setActive(boolean hovered) {
		if (hovered) {
			this.mode = STATE_MAX;
			this.dirty = true;
			this.elapsed = 0;
            return;
		}
		this.mode = STATE_IDLE;
		this.dirty = true;
		switch (this.frameKind) {
		case 1:
			ActionQueue.registerDefault(824);
            break;
		case 2:
			ActionQueue.registerDefault(821);
            break;
		case 3:
			ActionQueue.registerDefault(822);
            break;
		case 4:
			ActionQueue.registerDefault(823);
            break;
		case 5:
			ActionQueue.registerDefault(813);
            break;
		default:
            break;
		}
	}

	/**
	 * Each entry's progressB picks which slots change, and progressC picks the variation. For
	 * example, kind 1 with progressC 27 gives 27 % 25 = 2, so slot 0 becomes frameLookup[0][2].
	 * Kinds 2 and 4 set three slots with one shared variation, kinds 5 to 11 set slots 8 to 14,
	 * and other kinds change no slot. Later entries override earlier ones for the same slot.
	 */
	public final void applyFrames(ProgressData[] progress) {
		for (int index = 0; index < progress.length; index++) {
			ProgressData progressData = progress[index];
			// Only flagged entries change frameKind, and the last flagged entry in the array wins.
			if (progressData.flagA) {
				this.frameKind = frameMap[progressData.progressB];
			}

			switch (progressData.progressB) {
			case 1: {
				int variacao = progressData.progressC % frameLookup[0].length;
				this.currentIds[0] = frameLookup[0][variacao];
				// Updates the live sprite when it exists. The dirty flag set below still forces a
				// full rebuild on the next advance.
				if (this.mainSprite != null)
					this.mainSprite.putFrameTarget(baseIds[0], this.currentIds[0]);
				break;
			}
			case 2: {
				int variacao = progressData.progressC % frameLookup[1].length;
				this.currentIds[1] = frameLookup[1][variacao];
				this.currentIds[2] = frameLookup[2][variacao];
				this.currentIds[3] = frameLookup[3][variacao];
				if (this.mainSprite != null) {
					this.mainSprite.putFrameTarget(baseIds[1], this.currentIds[1]);
					this.mainSprite.putFrameTarget(baseIds[2], this.currentIds[2]);
					this.mainSprite.putFrameTarget(baseIds[3], this.currentIds[3]);
				}
				break;
			}
			case 3: {
				int variacao = progressData.progressC % frameLookup[4].length;
				this.currentIds[4] = frameLookup[4][variacao];
				if (this.mainSprite != null)
					this.mainSprite.putFrameTarget(baseIds[4], this.currentIds[4]);
				break;
			}
			case 4: {
				int variacao = progressData.progressC % frameLookup[5].length;
				this.currentIds[5] = frameLookup[5][variacao];
				this.currentIds[6] = frameLookup[6][variacao];
				this.currentIds[7] = frameLookup[7][variacao];
				if (this.mainSprite != null) {
					this.mainSprite.putFrameTarget(baseIds[5], this.currentIds[5]);
					this.mainSprite.putFrameTarget(baseIds[6], this.currentIds[6]);
					this.mainSprite.putFrameTarget(baseIds[7], this.currentIds[7]);
				}
				break;
			}
			case 5: {
				int variacao = progressData.progressC % frameLookup[8].length;
				this.currentIds[8] = frameLookup[8][variacao];
				if (this.mainSprite != null)
					this.mainSprite.putFrameTarget(baseIds[8], this.currentIds[8]);
				break;
			}
			case 6: {
				int variacao = progressData.progressC % frameLookup[9].length;
				this.currentIds[9] = frameLookup[9][variacao];
				if (this.mainSprite != null)
					this.mainSprite.putFrameTarget(baseIds[9], this.currentIds[9]);
				break;
			}
			case 7: {
				int variacao = progressData.progressC % frameLookup[10].length;
				this.currentIds[10] = frameLookup[10][variacao];
				if (this.mainSprite != null)
					this.mainSprite.putFrameTarget(baseIds[10], this.currentIds[10]);
				break;
			}
			case 8: {
				int variacao = progressData.progressC % frameLookup[11].length;
				this.currentIds[11] = frameLookup[11][variacao];
				if (this.mainSprite != null)
					this.mainSprite.putFrameTarget(baseIds[11], this.currentIds[11]);
				break;
			}
			case 9: {
				int variacao = progressData.progressC % frameLookup[12].length;
				this.currentIds[12] = frameLookup[12][variacao];
				if (this.mainSprite != null)
					this.mainSprite.putFrameTarget(baseIds[12], this.currentIds[12]);
				break;
			}
			case 10: {
				int variacao = progressData.progressC % frameLookup[13].length;
				this.currentIds[13] = frameLookup[13][variacao];
				if (this.mainSprite != null)
					this.mainSprite.putFrameTarget(baseIds[13], this.currentIds[13]);
				break;
			}
			case 11: {
				int variacao = progressData.progressC % frameLookup[14].length;
				this.currentIds[14] = frameLookup[14][variacao];
				if (this.mainSprite != null)
					this.mainSprite.putFrameTarget(baseIds[14], this.currentIds[14]);
				break;
			}
			default:
                break;
			}
			// This flag is set for every entry, even kinds that change no slot.
			this.dirty = true;
		}
	}

	public final boolean isInFront() {
		return this.inFront;
	}

	/**
	 * Tests the main sprite even for instances that draw only the overlay.
	 */
	public final boolean hitTest(Vector2i position) {
		return this.mainSprite.containsPoint(position);
	}

	/**
	 * Action 1 sets idle with the overlay shown, 2 sets idle with the overlay hidden, and 3 sets
	 * STATE_ON with the overlay hidden. Other values change nothing.
	 */
	public final void setState(int action) {
		switch (action) {
		case 1: {
			this.mode = STATE_IDLE;
			this.dirty = true;
			if (this.overlaySprite != null)
				this.overlaySprite.visible = true;
			break;
		}
		case 2: {
			this.mode = STATE_IDLE;
			this.dirty = true;
			if (this.overlaySprite != null)
				this.overlaySprite.visible = false;
			break;
		}
		case 3: {
			this.mode = STATE_ON;
			this.dirty = true;
			if (this.overlaySprite != null)
				this.overlaySprite.visible = false;
			break;
		}
		default:
            break;
		}
	}

}
