/*
 * Static front for the board: setup resets counters and passes a spacing offset to PawnGrid and
 * the level to Hud, while advance and draw forward each frame to both.
 */
package game.board;

import app.core.state.HudLabels;
import game.fog.FogGrid;

public final class BoardView
{
	private static int elapsed;
	private static int timeoutMark;

	private static int []spacingOffsets = new int[]
	{
		548, 596, 644, 692, 740, 788, 836, 884, 932
	};

	public static int slotCount()
	{
		return BoardView.spacingOffsets.length;
	}

	public static void clearAll()
	{
		PawnGrid.initAll();
		Hud.init();
	}

	public static void setup(int level)
	{
		BoardView.elapsed = 0;
		BoardView.timeoutMark = 0;
		// The level indexes spacingOffsets, so it must be below slotCount(). The offset becomes
		// PawnGrid's seed, the base added to every tile id.
		PawnGrid.reset( BoardView.spacingOffsets[level] );
		Hud.start(level);
	}

	public static void setOrder(int []order)
	{
		PawnGrid.setPieceOrder(order);
	}

	public static void draw()
	{
		PawnGrid.draw();
		Hud.draw();
		FogGrid.idle();
		HudLabels.draw();
	}

	public static void advance(int dt)
	{
		BoardView.elapsed += dt;

		PawnGrid.update(dt);
		Hud.update(dt);
	}
}
