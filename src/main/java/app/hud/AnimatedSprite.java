/*
 * Builds a sprite from fifteen swappable tile slots and keeps a second, single-tile overlay sprite
 * at the same origin. Unlocks passed to applyFrames pick a replacement tile for one or three slots
 * and may set the frame index held in soundType; these changes go into currentTiles and mark the
 * sprite dirty. advance then rebuilds mainSprite from the current state row of SPRITE_IDS and the
 * slot tiles before advancing both players, and it turns the alert state into running after a set
 * time. render draws only one of the two players, chosen by useMainLayer at construction.
 */
package app.hud;

import app.animation.SpritePlayer;
import app.collections2.ObjectList;
import app.economy.CommandQueue;
import app.economy.MersenneTwister;
import app.geometry2.Point2D;
import app.webservice.FeatureUnlock;

public final class AnimatedSprite
{
	/**
	 * One row of player tile ids per state, indexed by STATE_IDLE, STATE_RUNNING and STATE_ALERT.
	 */
	public static short[][] SPRITE_IDS = new short[][] {
		{(short)15937, (short)15953, (short)15952, (short)15950, (short)15954, (short)15951},
		{(short)15938, (short)15940, (short)15941, (short)15942, (short)15944, (short)15943},
		{(short)15939, (short)15945, (short)15948, (short)15946, (short)15949, (short)15947}
		};
	public static int STATE_IDLE = 0;
	public static int STATE_RUNNING = 1;
	public static int STATE_ALERT = 2;
		
	/**
	 * Default tile for each of the fifteen slots; setFrameMapping pairs BASE_TILES[i] with the
	 * instance's currentTiles[i].
	 */
	private static short[] BASE_TILES = new short[] {
		(short)7560, (short)7585, (short)7586, (short)7587, (short)7664, (short)7687, (short)7688,
		(short)7686, (short)7764, (short)7789, (short)7435, (short)7460, (short)7485, (short)7510,
		(short)7535
			};
	
	/**
	 * Replacement choices per slot, with row i serving slot i; each row holds 25 tiles and starts
	 * with that slot's BASE_TILES entry, so a value that is a multiple of 25 restores the default.
	 */
	private static short[][] FRAME_GROUPS = new short[][] {
		{
			(short)7560, (short)7561, (short)7562, (short)7563, (short)7564, (short)7565, (short)7566, 
			(short)7567, (short)7568, (short)7573, (short)7577, (short)7578, (short)7579, (short)7574, 
			(short)7575, (short)7569, (short)7580, (short)7570, (short)7581, (short)7582, (short)7583, 
			(short)7571, (short)7572, (short)7584, (short)7576},
		{
			(short)7585, (short)7588, (short)7589, (short)7590, (short)7591, (short)7600, (short)7601, 
			(short)7602, (short)7603, (short)7624, (short)7645, (short)7646, (short)7647, (short)7611, 
			(short)7612, (short)7613, (short)7614, (short)7627, (short)7654, (short)7655, (short)7656, 
			(short)7630, (short)7631, (short)7639, (short)7640},
		{
			(short)7586, (short)7596, (short)7597, (short)7598, (short)7599, (short)7607, (short)7608, 
			(short)7609, (short)7610, (short)7626, (short)7651, (short)7652, (short)7653, (short)7619, 
			(short)7620, (short)7621, (short)7622, (short)7629, (short)7636, (short)7637, (short)7638, 
			(short)7634, (short)7635, (short)7643, (short)7644},
		{
			(short)7587, (short)7592, (short)7593, (short)7594, (short)7595, (short)7604, (short)7605, 
			(short)7606, (short)7623, (short)7625, (short)7648, (short)7649, (short)7650, (short)7615, 
			(short)7616, (short)7617, (short)7618, (short)7628, (short)7657, (short)7658, (short)7659, 
			(short)7632, (short)7633, (short)7641, (short)7642},
		{
			(short)7664, (short)7660, (short)7661, (short)7662, (short)7663, (short)7665, (short)7666, 
			(short)7672, (short)7673, (short)7667, (short)7674, (short)7675, (short)7676, (short)7668, 
			(short)7677, (short)7678, (short)7679, (short)7669, (short)7680, (short)7681, (short)7682, 
			(short)7670, (short)7683, (short)7684, (short)7671},
		{
			(short)7687, (short)7694, (short)7695, (short)7696, (short)7697, (short)7722, (short)7723, 
			(short)7724, (short)7725, (short)7705, (short)7706, (short)7707, (short)7704, (short)7716, 
			(short)7717, (short)7749, (short)7750, (short)7746, (short)7755, (short)7756, (short)7757, 
			(short)7734, (short)7735, (short)7736, (short)7737},
		{
			(short)7688, (short)7692, (short)7698, (short)7699, (short)7700, (short)7726, (short)7727, 
			(short)7728, (short)7729, (short)7710, (short)7711, (short)7708, (short)7709, (short)7718, 
			(short)7719, (short)7751, (short)7752, (short)7747, (short)7758, (short)7759, (short)7760, 
			(short)7738, (short)7739, (short)7740, (short)7741},
		{
			(short)7686, (short)7693, (short)7701, (short)7702, (short)7703, (short)7730, (short)7731, 
			(short)7732, (short)7733, (short)7715, (short)7712, (short)7713, (short)7714, (short)7720, 
			(short)7721, (short)7753, (short)7754, (short)7748, (short)7761, (short)7762, (short)7763, 
			(short)7742, (short)7743, (short)7744, (short)7745},
		{
			(short)7764, (short)7765, (short)7780, (short)7781, (short)7782, (short)7777, (short)7774, 
			(short)7775, (short)7776, (short)7771, (short)7772, (short)7773, (short)7770, (short)7778, 
			(short)7779, (short)7784, (short)7785, (short)7783, (short)7786, (short)7787, (short)7788, 
			(short)7766, (short)7768, (short)7769, (short)7767},
		{
			(short)7789, (short)7790, (short)7791, (short)7792, (short)7793, (short)7795, (short)7801, 
			(short)7802, (short)7803, (short)7794, (short)7804, (short)7805, (short)7806, (short)7796, 
			(short)7797, (short)7807, (short)7808, (short)7798, (short)7809, (short)7810, (short)7811, 
			(short)7799, (short)7812, (short)7813, (short)7800},
		{
			(short)7435, (short)7436, (short)7442, (short)7443, (short)7444, (short)7437, (short)7445, 
			(short)7446, (short)7447, (short)7438, (short)7448, (short)7449, (short)7450, (short)7439, 
			(short)7451, (short)7452, (short)7453, (short)7440, (short)7454, (short)7455, (short)7456, 
			(short)7441, (short)7457, (short)7458, (short)7459},
		{
			(short)7460, (short)7462, (short)7467, (short)7468, (short)7469, (short)7463, (short)7470, 
			(short)7471, (short)7472, (short)7464, (short)7473, (short)7474, (short)7475, (short)7461, 
			(short)7476, (short)7477, (short)7478, (short)7465, (short)7479, (short)7480, (short)7481, 
			(short)7466, (short)7482, (short)7483, (short)7484},
		{
			(short)7485, (short)7486, (short)7502, (short)7503, (short)7504, (short)7487, (short)7505, 
			(short)7506, (short)7507, (short)7488, (short)7508, (short)7509, (short)7492, (short)7489, 
			(short)7493, (short)7494, (short)7495, (short)7490, (short)7496, (short)7497, (short)7498, 
			(short)7491, (short)7499, (short)7500, (short)7501},
		{
			(short)7510, (short)7511, (short)7517, (short)7518, (short)7519, (short)7512, (short)7520, 
			(short)7521, (short)7522, (short)7513, (short)7523, (short)7524, (short)7525, (short)7514, 
			(short)7526, (short)7527, (short)7528, (short)7515, (short)7529, (short)7530, (short)7531, 
			(short)7516, (short)7532, (short)7533, (short)7534},
		{
			(short)7535, (short)7536, (short)7542, (short)7543, (short)7544, (short)7537, (short)7545, 
			(short)7546, (short)7547, (short)7538, (short)7548, (short)7549, (short)7550, (short)7539, 
			(short)7551, (short)7552, (short)7553, (short)7540, (short)7554, (short)7555, (short)7556, 
			(short)7541, (short)7557, (short)7558, (short)7559}
			};

	/**
	 * Maps an unlock's valueB to the frame index stored in soundType when its flagA is set: types
	 * 0 to 6 give 0, and types 7 to 11 give 1 to 5.
	 */
	private static short[] TYPE_TO_SLOT = {0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5};
	/**
	 * Time added up by advance; only setAlert(true) resets it, and the alert timeout reads it.
	 */
	private int elapsedTime;
	private int soundType = 0;
	/**
	 * Fixed at construction; picks which of the two players render draws.
	 */
	private boolean useMainLayer;
	private int state;
	private short[] currentTiles;
	private SpritePlayer mainSprite;
	/**
	 * Set when state, slots or soundType change; the next advance rebuilds mainSprite and clears
	 * it.
	 */
	private boolean dirty;
	/**
	 * Anchor given to both players and to every rebuilt mainSprite.
	 */
	private Point2D origin;
	private SpritePlayer overlaySprite;
	
	public static int getTypeCount()
	{
		// Returns 12, the number of valueB values that TYPE_TO_SLOT covers.
		return TYPE_TO_SLOT.length;
	}
	
	/**
	 * Collects the board unlocks of every level item of the given type, in item order; returns an
	 * empty array when none match. Requires BridalixGame.level to be set.
	 */
	public static FeatureUnlock[] getFramesOfType(int type)
    {
        ObjectList list = new ObjectList();
        for (int i = 0; i < BridalixGame.level.items.length; i++)
        {
            if (BridalixGame.level.items[i].type != type) continue;
            // Each matching item's unlockIndex must index BridalixGame.board.unlocks, so the board
            // must be set as well.
            list.add(BridalixGame.board.unlocks[BridalixGame.level.items[i].unlockIndex]);
        }
        FeatureUnlock[] result = new FeatureUnlock[list.getSize()];
        for (int j = 0; j < result.length; j++)
        {
            result[j] = (FeatureUnlock)list.get(j);
        }
        return result;
    }

	
	/**
	 * state must be 0 to 2 because it indexes SPRITE_IDS; unlocks may be null.
	 */
	public AnimatedSprite(Point2D position, int state, FeatureUnlock[] unlocks, boolean useMainLayer)
	{
		this.useMainLayer = useMainLayer;
		this.state = state;
		
		// A per-instance copy of BASE_TILES, so applyFrames never changes the shared defaults.
		this.currentTiles = new short[BASE_TILES.length];
		for (int i = 0; i < currentTiles.length; i++)
		{
			this.currentTiles[i] = BASE_TILES[i];
		}
		
		// applyFrames runs before mainSprite exists, so its null checks skip setFrameMapping and
		// the chosen tiles and soundType feed the constructor below.
		if (unlocks != null)
		{
			this.applyFrames(unlocks);
		}
		
		this.mainSprite = new SpritePlayer(SPRITE_IDS[this.state], BASE_TILES, this.currentTiles);
		this.mainSprite.setFromPacked(7819);
		this.mainSprite.setFrame(this.soundType);
		// The sprite was just built from the current tiles, so the dirty flag that applyFrames set
		// is cleared.
		this.dirty = false;

		this.origin = new Point2D(position);
		this.mainSprite.setPosition(this.origin);
		// Opacity starts at a random value from 0 to 500, drawn again on each rebuild in advance.
		this.mainSprite.setOpacity(MersenneTwister.nextIntInRange(0, 500));
		
		this.overlaySprite = new SpritePlayer((short)15956);
		this.overlaySprite.setFromPacked(4495);
		this.overlaySprite.setPosition(this.origin);
	}
	
	/**
	 * After advance rebuilds mainSprite, a caller still holding an earlier result keeps the old
	 * instance.
	 */
	public final SpritePlayer getMainSprite()
	{
		return this.mainSprite;
	}
	
	public final void advance(int frames)
	{
		// A rebuild creates a new player, so animation progress restarts, opacity is drawn again
		// and the state row, slot tiles and soundType frame take effect.
		if (this.dirty)
		{
			this.mainSprite = new SpritePlayer(SPRITE_IDS[this.state], BASE_TILES, this.currentTiles);
			this.mainSprite.setFromPacked(7819);
			this.mainSprite.setFrame(this.soundType);
			this.mainSprite.setPosition(this.origin);
			this.mainSprite.setOpacity(MersenneTwister.nextIntInRange(0, 500));
		}
		this.dirty = false;
		
		this.mainSprite.advance(frames);
		this.overlaySprite.advance(frames);
		
		// Alert turns into running once more than 3000 has built up since setAlert(true): after
		// four advance(1000) calls elapsedTime is 4000, the state changes and the next advance
		// rebuilds.
		this.elapsedTime += frames;
		if (this.state == STATE_ALERT && this.elapsedTime > 3000)
		{
			this.state = STATE_RUNNING;
			this.dirty = true;
		}
	}
	
	public final void render(Point2D viewOffset)
	{
		// Only one player is drawn; hitTest still checks mainSprite even when the overlay is the
		// one shown.
		if (this.useMainLayer)
		{
			this.mainSprite.draw(viewOffset, 0);
		}
		else
		{
			this.overlaySprite.draw(viewOffset, 0);			
		}
	}
	
	public final void setAlert(boolean alert)
	{
		// Both branches leave the rebuild to the next advance; only alert restarts the timeout
		// count.
		if (alert)
		{
			this.state = STATE_ALERT;
			this.dirty = true;
			this.elapsedTime = 0;
		}
		else
		{
			this.state = STATE_IDLE;
			this.dirty = true;
			// The slot released depends on soundType, and soundType 0 releases nothing; an unlock
			// with flagA set and valueB 9 gives soundType 3, so slot 822 is released.
			switch (this.soundType)
			{
				case 1:
					CommandQueue.releaseSlot(824);
					break;
				case 2:
					CommandQueue.releaseSlot(821);
					break;
				case 3:
					CommandQueue.releaseSlot(822);
					break;
				case 4:
					CommandQueue.releaseSlot(823);
					break;
				case 5:
					CommandQueue.releaseSlot(813);
			}
		}
	}
	
	// Each unlock type swaps the tiles of one slot; types 2 and 4 swap three linked slots together.
	public final void applyFrames(FeatureUnlock[] unlocks)
	{
		// Unlocks apply in order, so a later unlock for the same slot overwrites an earlier one.
		for (int i = 0; i < unlocks.length; i++)
		{
			FeatureUnlock unlock = unlocks[i];
			// TYPE_TO_SLOT is read with valueB, so a flagged unlock needs valueB from 0 to 11.
			if (unlock.flagA)
			{
				this.soundType = TYPE_TO_SLOT[unlock.valueB];
			}
			int type = unlock.valueB;
			int value = unlock.valueC;
			
			// valueC picks the tile modulo 25: a valueC of 27 gives index 2, so slot 0 becomes
			// 7562. Java's % keeps the sign, so valueC must not be negative; types outside 1 to 11
			// change no slot.
			switch (type)
			{
				case 1:
					int index0 = value % FRAME_GROUPS[0].length;
					this.currentTiles[0] = FRAME_GROUPS[0][index0];
					// mainSprite is null only while the constructor calls applyFrames; later calls
					// update the mapping at once as well as through the rebuild.
					if (this.mainSprite != null)
					{
						this.mainSprite.setFrameMapping(BASE_TILES[0], this.currentTiles[0]);
					}
					break;
				case 2:
					// One index drives three slots, so slots 1 to 3 always take the same position
					// in their rows.
					int index1 = value % FRAME_GROUPS[1].length;
					this.currentTiles[1] = FRAME_GROUPS[1][index1];
					this.currentTiles[2] = FRAME_GROUPS[2][index1];
					this.currentTiles[3] = FRAME_GROUPS[3][index1];
					if (this.mainSprite != null)
					{
						this.mainSprite.setFrameMapping(BASE_TILES[1], this.currentTiles[1]);
						this.mainSprite.setFrameMapping(BASE_TILES[2], this.currentTiles[2]);
						this.mainSprite.setFrameMapping(BASE_TILES[3], this.currentTiles[3]);
					}
					break;
				case 3:
					int index2 = value % FRAME_GROUPS[4].length;
					this.currentTiles[4] = FRAME_GROUPS[4][index2];
					if (this.mainSprite != null)
					{
						this.mainSprite.setFrameMapping(BASE_TILES[4], this.currentTiles[4]);
					}
					break;
				case 4:
					// As with type 2, one index sets slots 5 to 7 together.
					int index3 = value % FRAME_GROUPS[5].length;
					this.currentTiles[5] = FRAME_GROUPS[5][index3];
					this.currentTiles[6] = FRAME_GROUPS[6][index3];
					this.currentTiles[7] = FRAME_GROUPS[7][index3];
					if (this.mainSprite != null)
					{
						this.mainSprite.setFrameMapping(BASE_TILES[5], this.currentTiles[5]);
						this.mainSprite.setFrameMapping(BASE_TILES[6], this.currentTiles[6]);
						this.mainSprite.setFrameMapping(BASE_TILES[7], this.currentTiles[7]);
					}
					break;
				case 5:
					int index4 = value % FRAME_GROUPS[8].length;
					this.currentTiles[8] = FRAME_GROUPS[8][index4];
					if (this.mainSprite != null)
					{
						this.mainSprite.setFrameMapping(BASE_TILES[8], this.currentTiles[8]);
					}
					break;
				case 6:
					int index5 = value % FRAME_GROUPS[9].length;
					this.currentTiles[9] = FRAME_GROUPS[9][index5];
					if (this.mainSprite != null)
					{
						this.mainSprite.setFrameMapping(BASE_TILES[9], this.currentTiles[9]);
					}
					break;
				case 7:
					int index6 = value % FRAME_GROUPS[10].length;
					this.currentTiles[10] = FRAME_GROUPS[10][index6];
					if (this.mainSprite != null)
					{
						this.mainSprite.setFrameMapping(BASE_TILES[10], this.currentTiles[10]);
					}
					break;
				case 8:
					int index7 = value % FRAME_GROUPS[11].length;
					this.currentTiles[11] = FRAME_GROUPS[11][index7];
					if (this.mainSprite != null)
					{
						this.mainSprite.setFrameMapping(BASE_TILES[11], this.currentTiles[11]);
					}
					break;
				case 9:
					int index8 = value % FRAME_GROUPS[12].length;
					this.currentTiles[12] = FRAME_GROUPS[12][index8];
					if (this.mainSprite != null)
					{
						this.mainSprite.setFrameMapping(BASE_TILES[12], this.currentTiles[12]);
					}
					break;
				case 10:
					int index9 = value % FRAME_GROUPS[13].length;
					this.currentTiles[13] = FRAME_GROUPS[13][index9];
					if (this.mainSprite != null)
					{
						this.mainSprite.setFrameMapping(BASE_TILES[13], this.currentTiles[13]);
					}
					break;
				case 11:
					int index10 = value % FRAME_GROUPS[14].length;
					this.currentTiles[14] = FRAME_GROUPS[14][index10];
					if (this.mainSprite != null)
					{
						this.mainSprite.setFrameMapping(BASE_TILES[14], this.currentTiles[14]);
					}
					break;					
				default:
					break;
			}
			// Set for every unlock, even one whose type matched no slot, so any call with a
			// non-empty array forces a rebuild.
			this.dirty = true;
		}
	}
	
	public final boolean isUseMainLayer()
	{
		return this.useMainLayer;
	}
	
	public final boolean hitTest(Point2D position)
	{
		return this.mainSprite.containsPoint(position);
	}

	public final void setMode(int mode) 
	{
		// Mode 1 goes idle and shows the overlay, 2 goes idle and hides it, and 3 switches to
		// running and hides it; each handled mode marks the sprite for rebuild, and other values
		// change nothing.
		switch (mode)
		{
			case 1:
				this.state = STATE_IDLE;
				this.dirty = true;
				if (this.overlaySprite != null) this.overlaySprite.visible = true;
				break;
			case 2:
				this.state = STATE_IDLE;
				this.dirty = true;
				if (this.overlaySprite != null) this.overlaySprite.visible = false;
				break;
			case 3:
				this.state = STATE_RUNNING;
				this.dirty = true;
				if (this.overlaySprite != null) this.overlaySprite.visible = false;
				break;
		}
	}
}
