package app.game.scene7;

import app.economy.ServiceConfig;
import app.font.Screen;
import app.render.tiles.TileCache;
import app.viewport2.Camera;

//
// The board: a tappable banner and two tiles drawn around it.
//
public final class Board
{
	private static Camera banner;
	private static int[] bannerPos;

	static
	{
		bannerPos = new int[]{990, 642};
	}

	private static int[] buttonPos;

	static
	{
		buttonPos = new int[]{992, 618};
	}

	private static int[] hintPos;

	static
	{
		hintPos = new int[]{990, 640};
	}

	/**
	 * The positions are static and halved in place, so this flag allows the halving only once.
	 */
	private static boolean initialized;

	static
	{
		initialized = false;
	}

	//
	// Initialises the various controls associated with the board.
	//
	public static void init()
	{
		// Positions are halved once when the flag is set
		if (!initialized)
		{
			initialized = true;
			if (ServiceConfig.paused)
			{
				// E.g. 990 becomes 495.
				bannerPos[0] = bannerPos[0] / 2;
				bannerPos[1] = bannerPos[1] / 2;
				buttonPos[0] = buttonPos[0] / 2;
				buttonPos[1] = buttonPos[1] / 2;
				hintPos[0] = hintPos[0] / 2;
				hintPos[1] = hintPos[1] / 2;
			}
		}
		banner = new Camera(1868);
		// The hit area is 189 by 203 at buttonPos. isHit depends on this.
		banner.setFocusPosition(buttonPos[0], buttonPos[1]);
		banner.setFrameSize(189, 203);
	}

	public static void update(int dt)
	{
		banner.finishTransition();
	}

	//
	// Checks whether the point lies on the banner.
	//
	public static boolean isHit(int x, int y)
	{
		// Valid only after init has created the banner.
		return banner.contains(x, y);
	}

	public static void clear()
	{
	}

	public static void draw()
	{
		Screen.resetScreen(-1);
		TileCache.drawAt(1869, bannerPos[0], bannerPos[1]);
		banner.drawAtOrigin();
		TileCache.drawAt(1870, hintPos[0], hintPos[1]);
	}
}
