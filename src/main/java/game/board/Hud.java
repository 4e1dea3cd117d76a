/*
 * Creates the score and timer sprites and an animated background, then moves that background each
 * frame along a randomly drifting meter point. start must run before draw or update, since it
 * builds every sprite. On its first call it may halve the shared position tables in place.
 */
package game.board;

import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.geom2.Vector2i;
import app.media.AnimatedSprite;
import app.media.AnimationFrame;
import app.media.Sprite;
import game.fog.FogGrid;

public final class Hud
{
	private static Sprite scoreView;
	private static AnimatedSprite background;
	private static Vector2i meter;
	private static Sprite timerView;
	private static int level;
	private static int []rightPositions = new int[] {636, 662};
	private static int []leftPositions = new int[] {308, 448};
	private static int []barYs = new int[] {528, 1100};

	public static void init()
	{
	}

	/**
	 * The tables are static and shifted in place, so this flag limits the halving to a single
	 * pass; a second pass would quarter 636 to 159.
	 */
	private static boolean scaledDown = false;

	public static void start(int count)
	{
		if (!scaledDown)
		{
			scaledDown = true;

			if (ServerConfig.tutorialDone)
			{
				for (int i = 0; i < leftPositions.length; i++)
				{
					leftPositions[i] >>= 1;
				}
				for (int i = 0; i < rightPositions.length; i++)
				{
					rightPositions[i] >>= 1;
				}
				for (int i = 0; i < barYs.length; i++)
				{
					barYs[i] >>= 1;
				}
			}
		}

		Hud.level = count;
		Hud.scoreView = new Sprite( (short)12923 );
		Hud.timerView = new Sprite( (short)12924 );
		Hud.background = new AnimatedSprite(
				new AnimationFrame(2879, 7, 12, true),
				false
			);

		Hud.scoreView.setPosition(leftPositions[0], leftPositions[1]);
		Hud.timerView.setPosition(rightPositions[0], rightPositions[1]);
		Hud.meter = new Vector2i(barYs[0], barYs[1]);
	}

	public static void draw()
	{
		FogGrid.drawAt(539, 640, 384);
		FogGrid.drawAt(540, 640, 384);
		Hud.scoreView.render();
		Hud.timerView.render();
		Hud.background.draw();
	}

	public static void update(int dt)
	{
		Hud.meter.x += MersenneRandom.nextRange(0, 5);
		Hud.meter.y -= MersenneRandom.nextRange(0, 5);
		// Once y drops below zero, a rare roll restarts the meter at barYs[1] and pulls x back by
		// up to a fifth of barYs[0]. With barYs[0] at 528, a roll of 10 gives 528 - 5280/100 =
		// 476.
		if (Hud.meter.y < 0 && MersenneRandom.nextRange(0, 100) == 0)
		{
			int newX = barYs[0] - barYs[0] * MersenneRandom.nextRange(0, 20) / 100;
			Hud.meter.setXY(newX, barYs[1]);
		}
		Hud.background.setPosition(Hud.meter);
		Hud.scoreView.advance(dt);
		Hud.timerView.advance(dt);
		Hud.background.update(dt);
	}
}
