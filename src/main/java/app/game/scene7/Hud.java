package app.game.scene7;

import app.economy.ServiceConfig;
import app.font.Screen;
import app.ramp.WavetableReader;
import app.render.tiles.TileCache;

//
// Draws gauge bars on the user interface
//
public final class Hud
{
	private static WavetableReader leftGauge;
	private static WavetableReader rightGauge;
	private static int[] leftPos;

	static
	{
		leftPos = new int[]{14, 218};
	}

	private static int[] rightPos;

	static
	{
		rightPos = new int[]{14, 280};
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
	// Initialises the various controls associated with the HUD.
	//
	public static void init()
	{
		// Positions are halved once when the flag is set
		if (!initialized)
		{
			initialized = true;
			if (ServiceConfig.paused)
			{
				leftPos[0] = leftPos[0] / 2;
				leftPos[1] = leftPos[1] / 2;
				rightPos[0] = rightPos[0] / 2;
				rightPos[1] = rightPos[1] / 2;
			}
		}
		// New gauges on every init, so an earlier level's values do not carry over.
		leftGauge = new WavetableReader(30);
		rightGauge = new WavetableReader(30);
	}

	//
	// Resets one of the two gauges to 255.
	//
	public static void flash(boolean right)
	{
		// LevelController passes true for a solved row and false for a wrong submission.
		if (right)
			rightGauge.reset(255);
		else
			leftGauge.reset(255);
	}

	//
	// Advances both gauges by the given delta time.
	//
	public static void advance(int dt)
	{
		leftGauge.advance((long) dt);
		rightGauge.advance((long) dt);
	}

	//
	// All references to fetched HUD resources are released.
	//
	public static void release()
	{
		leftGauge = null;
		rightGauge = null;
	}

	//
	// The hud is drawn onto the screen
	//
	public static void draw()
	{
		Screen.resetScreen(-1);
		// This tile sits 29 px above the first gauge row and at the tile x offset alone.
		TileCache.drawAt(1871, TileCache.offsetX, (leftPos[1] - 29) + TileCache.offsetY);
		TileCache.drawAt(1864, leftPos[0] + TileCache.offsetX, leftPos[1] + TileCache.offsetY);
		TileCache.drawAt(1864, rightPos[0] + TileCache.offsetX, rightPos[1] + TileCache.offsetY);
		TileCache.drawSized(1863, leftPos[0] + TileCache.offsetX, leftPos[1] + TileCache.offsetY, false, 0, rightGauge.value);
		TileCache.drawSized(1865, rightPos[0] + TileCache.offsetX, rightPos[1] + TileCache.offsetY, false, 0, leftGauge.value);
	}
}
