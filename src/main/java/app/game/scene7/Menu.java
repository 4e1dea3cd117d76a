package app.game.scene7;

import app.animation.AnimationPlayer;
import app.animation.AnimationSequence;
import app.economy.ServiceConfig;

//
// An animated panel with two sequences.
//
public final class Menu
{
	private static AnimationPlayer menuSprite;
	private static int[] menuPos;

	static
	{
		menuPos = new int[]{574, 670};
	}

	/**
	 * The position is static and halved in place, so this flag allows the halving only once.
	 */
	private static boolean initialized;

	static
	{
		initialized = false;
	}

	//
	// Initialises the various controls associated with the panel.
	//
	public static void init()
	{
		// Positions are halved once when the flag is set
		if (!initialized)
		{
			initialized = true;
			if (ServiceConfig.paused)
				for (int i = 0; i < menuPos.length; i++)
					menuPos[i] = menuPos[i] / 2;
		}
		// Sequence 0 plays first. show switches to sequence 1 after a solved row.
		AnimationSequence[] scoreSequences = {
				new AnimationSequence(2061, 3, 0, false),
				new AnimationSequence(2064, 9, 12, false)};
		menuSprite = new AnimationPlayer(scoreSequences, true);
		menuSprite.setPosition(menuPos[0], menuPos[1]);
	}

	//
	// Advances the panel animation.
	//
	public static void setFrame(int dt)
	{
		menuSprite.advance(dt);
	}

	public static void clear()
	{
	}

	//
	// Draws the panel.
	//
	public static void update()
	{
		menuSprite.drawAtOrigin();
	}

	//
	// Switches the panel to its second sequence.
	//
	public static void show()
	{
		// Called from LevelController whenever a row is solved.
		menuSprite.setSequence(1);
	}
}
