/*
 * Builds three columns of three stacked sprite players, keeps them at fixed horizontal offsets
 * from the pointer's x and draws them. build must run before scroll or startAnimations, because
 * both index the arrays it fills; build also calls release when sprites already exist. The offsets
 * and baseY are halved the first time build runs with ServiceConfig.paused set, and never again
 * after that.
 */
package app.game.scene7;

import app.animation.SpritePlayer;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;

//
// Manages three columns of stacked sprites: creation with
// random frames, positioning, advancing and drawing.
//
public final class RowSprites
{
	private static SpritePlayer[] upperSprites;
	private static SpritePlayer[] middleSprites;
	private static SpritePlayer[] lowerSprites;
	private static int[] rowOffsets;

	static
	{
		// One horizontal offset per column; the length of this array sets how many columns every
		// loop touches.
		rowOffsets = new int[]{-566, -427, -288};
	}

	private static int baseY;

	static
	{
		baseY = 240;
	}

	private static short[] upperFrames;
	private static short[] lowerFrames;

	static
	{
		// Paired frame lists: the middle and lower sprites of a column use the same index into
		// them.
		upperFrames = new short[]{13356, 13358, 13360, 13362, 13364, 13366, 13368, 13370};
		lowerFrames = new short[]{13355, 13357, 13359, 13361, 13363, 13365, 13367, 13369};
	}

	private static short[] middleFrames;

	static
	{
		middleFrames = new short[]{13427, 13428, 13429, 13430, 13431, 13432, 13433, 13434, 13435, 13436,
				13437, 13438, 13439, 13440, 13441, 13442, 13443, 13444, 13445, 13446,
				13447, 13448, 13449, 13450, 13451, 13452, 13453, 13454, 13456, 13457,
				13458, 13459, 13460, 13461, 13462, 13463, 13464, 13465, 13466, 13467,
				13468, 13469, 13471, 13472, 13473, 13474, 13475, 13476, 13477, 13478,
				13479, 13480, 13481, 13455, 13470, 13482, 13487, 13491, 13486, 13485,
				13495, 13489, 13488, 13492, 13484, 13494, 13483, 13490, 13493};
	}

	private static boolean built;

	static
	{
		built = false;
	}

	//
	// Releases all memory that is not needed anymore by this class.
	//
	public static void release()
	{
		// The null check lets release run before any build; the loop assumes all three arrays were
		// filled together.
		if (upperSprites != null)
			for (int i = 0; i < rowOffsets.length; i++)
			{
				upperSprites[i].refresh();
				middleSprites[i].refresh();
				lowerSprites[i].refresh();
				upperSprites[i] = null;
				middleSprites[i] = null;
				lowerSprites[i] = null;
			}
		upperSprites = null;
		middleSprites = null;
		lowerSprites = null;
	}

	//
	// Positions all sprites relative to the pointer and advances
	// their animations by the given delta time.
	//
	public static void scroll(int deltaMs)
	{
		// Only x follows the pointer, so every column keeps its spacing while y stays at baseY.
		Point2D centre = Pointer.getPosition();
		for (int i = 0; i < rowOffsets.length; i++)
		{
			upperSprites[i].setPosition(centre.x + rowOffsets[i], baseY);
			middleSprites[i].setPosition(centre.x + rowOffsets[i], baseY);
			lowerSprites[i].setPosition(centre.x + rowOffsets[i], baseY);
			upperSprites[i].advance(deltaMs);
			middleSprites[i].advance(deltaMs);
			lowerSprites[i].advance(deltaMs);
		}
	}

	//
	// Creates the sprites; the upper ones show the given frames,
	// the others a distinct random frame per column.
	//
	public static void build(int[] slots)
	{
		// Positions are halved once when the flag is set
		if (!built)
		{
			built = true;
			if (ServiceConfig.paused)
			{
				rowOffsets[0] /= 2;
				rowOffsets[1] /= 2;
				rowOffsets[2] /= 2;
				baseY /= 2;
			}
		}
		if (lowerSprites != null)
			release();
		upperSprites = new SpritePlayer[rowOffsets.length];
		middleSprites = new SpritePlayer[rowOffsets.length];
		lowerSprites = new SpritePlayer[rowOffsets.length];
		int[] slots2 = new int[rowOffsets.length];
		for (int i = 0; i < slots2.length; i++)
		{
			boolean retry = true;
			while (retry)
			{
				// The index is redrawn until it matches no earlier column; for example, draws of
				// 3, 5, 3 repeat the third draw, so every column gets a distinct pair of frames.
				slots2[i] = MersenneTwister.nextIntInRange(0, upperFrames.length - 1);
				retry = false;
				for (int j = 0; j < i; j++)
				{
					if (slots2[j] == slots2[i])
						retry = true;
				}
			}
		}
		for (int i = 0; i < rowOffsets.length; i++)
		{
			// upperSprites use middleFrames at the caller's index, so slots needs at least one
			// entry per column, each a valid index into that list.
			upperSprites[i] = new SpritePlayer(middleFrames);
			upperSprites[i].setPosition(rowOffsets[i], baseY);
			upperSprites[i].setFrame(slots[i]);
			middleSprites[i] = new SpritePlayer(upperFrames);
			middleSprites[i].setPosition(rowOffsets[i], baseY);
			// Middle and lower sprites share slots2[i], so their frames stay paired.
			middleSprites[i].setFrame(slots2[i]);
			lowerSprites[i] = new SpritePlayer(lowerFrames);
			lowerSprites[i].setPosition(rowOffsets[i], baseY);
			lowerSprites[i].setFrame(slots2[i]);
		}
	}

	//
	// Draws the sprites of every column.
	//
	public static void startAnimations()
	{
		for (int i = 0; i < rowOffsets.length; i++)
		{
			// Each column is drawn lower first, then upper, then middle.
			lowerSprites[i].drawAtStart();
			upperSprites[i].drawAtStart();
			middleSprites[i].drawAtStart();
		}
	}
}
