/*
 * Owns every piece and the slot permutation pieceOrder, which maps a slot to the piece standing in
 * it and arrives from LevelManager each tick through setPieceOrder. reset must run first, because
 * it sizes both arrays from ServerConfig.retries and scatters the pieces at random. In phase 0,
 * update makes pieces wander at random. revealAll starts phase 1 and lays the pieces into the
 * grid. Once its deadline passes, phase 2 re-lays the grid every frame and turns face up only the
 * pieces in their own slot.
 */
package game.board;

import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.graphics.Effects;
import app.graphics.TextRenderer;
import game.fog.FogGrid;

public final class PawnGrid
{
	private static int backgroundSprite;
	private static long elapsedTicks;
	private static Slot []pairs;
	private static int []pieceOrder;
	private static int rowHeight;
	private static int activeCount;
	private static int pieceTotal;
	private static Pawn []pieces;
	private static long revealDeadline;
	private static int phase;
	private static int []pieceCounts = new int[] {12, 16, 24};
	private static int []columnCounts = new int[] {4, 3, 2};
	/**
	 * Row height is 32 per tile, since columnCounts holds tiles per piece: 128, 96 and 64 for
	 * retries 0 to 2.
	 */
	private static int []rowHeights = new int[] {
		PawnGrid.columnCounts[0] * 32,
		PawnGrid.columnCounts[1] * 32,
		PawnGrid.columnCounts[2] * 32
	};

	private static int []backgroundIds = new int[] {533,535,534};

	public static int originX = 514;
	public static int originY = 168;
	public static int areaWidth = 512;
	public static int areaHeight = 384;

	/** Counts face-up pieces left, above, below and right of the given slot. */
	public static int countNearbyMatches(int index)
	{
		int matches = 0;
		int i;

		// The grid is taken as four columns wide: index % 4 guards the left and right edges and ±4
		// steps between rows. For index 4 the left check is skipped, leaving slots 0, 8 and 5, so
		// the count is always 0 to 4.
		i = index - 1;
		if (index % 4 != 0 && i >= 0 && pieces[ pieceOrder[i] ].isFaceUp())
		{
			matches++;
		}
		i = index - 4;
		if (i >= 0 && pieces[ pieceOrder[i] ].isFaceUp())
		{
			matches++;
		}
		i = index + 4;
		if (i < PawnGrid.pieceTotal && pieces[ pieceOrder[i] ].isFaceUp())
		{
			matches++;
		}
		i = index + 1;
		if (index % 4 != 3 && i < PawnGrid.pieceTotal && pieces[ pieceOrder[i] ].isFaceUp())
		{
			matches++;
		}
		return matches;
	}

	public static void initAll()
	{
		for (int i = 0; i < PawnGrid.pieces.length; i++)
		{
			Pawn.setup();
		}
	}

	private static boolean scaled = false;

	public static void reset(int seed)
	{
		int col;
		int row;
		int pieceId;
		int ox;
		int oy;
		int delay;

		PawnGrid.phase = 0;

		/* halve the play area once when the flag is set */
		if (!scaled)
		{
			scaled = true;
			if (ServerConfig.tutorialDone)
			{
				originX >>= 1;
				originY >>= 1;
				areaWidth >>= 1;
				areaHeight >>= 1;
			}
		}

		elapsedTicks = 0L;
		PawnGrid.pieceTotal = pieceCounts[ServerConfig.retries];
		PawnGrid.rowHeight = rowHeights[ServerConfig.retries];
		PawnGrid.backgroundSprite = backgroundIds[ServerConfig.retries];
		PawnGrid.pieces = new Pawn[PawnGrid.pieceTotal];
		PawnGrid.pieceOrder = new int[PawnGrid.pieceTotal];
		PawnGrid.pairs = new Slot[2];
		PawnGrid.activeCount = 0;

		for (int i = 0; i < PawnGrid.pieces.length; i++)
		{
			col = i % 4;
			row = i / 4;
			// Each row of four pieces owns 4 * tiles consecutive ids, and a piece's tiles step by
			// 4. With seed 548 and four tiles, i = 5 gives 1 + 548 + 16 = 565 and tiles 565, 569,
			// 573 and 577.
			pieceId = col + (seed) + row * 4 * columnCounts[ServerConfig.retries];
			ox = MersenneRandom.nextRange(0, PawnGrid.areaWidth);
			oy = MersenneRandom.nextRange(0, PawnGrid.areaHeight);
			PawnGrid.pieces[i] = new Pawn();
			// The delay grows by 5 per column and per row and becomes stepsLeft, giving a diagonal
			// wave from the top-left.
			delay = (i%4+i/4)*5;
			if (ServerConfig.retries == 2)
			{
				PawnGrid.pieces[i].initialize(delay, ox + PawnGrid.originX, oy + PawnGrid.originY, pieceId, pieceId+4, -1, -1);
			}
			else if (ServerConfig.retries == 1)
			{
				PawnGrid.pieces[i].initialize(delay, ox + PawnGrid.originX, oy + PawnGrid.originY, pieceId, pieceId+4, pieceId+8, -1);
			}
			else
			{
				PawnGrid.pieces[i].initialize(delay, ox + PawnGrid.originX, oy + PawnGrid.originY, pieceId, pieceId+4, pieceId+8, pieceId+12);
			}
		}
	}

	public static void setHeld(int slot, boolean value)
	{
		PawnGrid.pieces[ PawnGrid.pieceOrder[slot] ].setHeld(value);
	}

	public static void setPieceOrder(int []perm)
	{
		PawnGrid.pieceOrder = perm;
	}

	public static boolean isPaired(int slot)
	{
		return PawnGrid.pieceOrder[slot] == slot;
	}

	public static void draw()
	{
		int y, x;

		TextRenderer.setColor(0xE2D155);
		TextRenderer.clearFrame();

		// Background tiles are laid only in phase 2. They go left to right by sprite width and
		// wrap by sprite height until the area height is covered.
		if (PawnGrid.phase == 2)
		{
			x = 0;
			y = 0;
			while (y < areaHeight)
			{
				FogGrid.drawAt(backgroundSprite, PawnGrid.originX + x, PawnGrid.originY + y);
				x += Effects.widthOf(backgroundSprite);
				if (x >= areaWidth)
				{
					y += Effects.heightOf(backgroundSprite);
					x = 0;
				}
			}
		}
		// Resting pieces are drawn first and moving or held ones second, so the latter appear on
		// top.
		for (int i = 0; i < pieces.length; i++)
		{
			if (pieces[i].isAnimating()) continue;
			pieces[i].draw();
		}
		for (int i = 0; i < pieces.length; i++)
		{
			if (!pieces[i].isAnimating()) continue;
			pieces[i].draw();
		}
	}

	public static void update(int dt)
	{
		PawnGrid.elapsedTicks += (long)dt;

		for (int i = 0; i < pairs.length; i++)
		{
			if (pairs[i] == null) continue;
			pairs[i].mover.advance();
			pairs[i].timer.advance();
		}
		for (int n = PawnGrid.activeCount; n > 0; n--)
		{
			if ( PawnGrid.pairs[n-1].mover.isMoving() ) break;
			PawnGrid.pairs[n-1] = null;
			PawnGrid.activeCount--;
		}
		for (int i = 0; i < PawnGrid.pieces.length; i++)
		{
			int x;
			int y;

			PawnGrid.pieces[i].update(dt);
			switch ( PawnGrid.phase )
			{
			case 0:
				// Each piece retargets only on a frame whose roll is 0. The new target is a random
				// point in the middle half of the area, raised by half a row.
				if ( MersenneRandom.nextRange(0, 10) != 0 ) break;
				x = MersenneRandom.nextRange(PawnGrid.areaWidth/4, PawnGrid.areaWidth*3/4);
				y = MersenneRandom.nextRange(PawnGrid.areaHeight/4, PawnGrid.areaHeight*3/4);
				y -= PawnGrid.rowHeight/2;
				PawnGrid.pieces[i].moveTo(x+PawnGrid.originX, y+PawnGrid.originY);
				break;
			case 1:
				if (PawnGrid.elapsedTicks <= PawnGrid.revealDeadline) break;
				PawnGrid.phase = 2;
				break;
			case 2:
				// This layout runs once per piece in the outer loop. Slot pos sits at column pos %
				// 4 times a quarter of the width and row pos / 4 times rowHeight, so pos 6 with
				// width 512 and row height 128 lands at (256, 128).
				for (int pos = 0; pos < PawnGrid.pieceOrder.length; pos++)
				{
					int piece = PawnGrid.pieceOrder[pos];
					x = (PawnGrid.areaWidth/4) * (pos % 4); // column
					y = PawnGrid.rowHeight * (pos / 4); // row
					PawnGrid.pieces[piece].moveTo(x + PawnGrid.originX, y + PawnGrid.originY);
					PawnGrid.pieces[piece].setFaceUp(PawnGrid.pieceOrder[pos] == pos);
				}
			default:
				break;
			}
		}
	}

	public static void revealAll()
	{
		int x, y;

		PawnGrid.phase = 1;
		// Slot i's cell receives piece pieceOrder[i] with the same diagonal delay, and placeAt
		// puts that pawn in state 1 so its crossfade starts on arrival.
		PawnGrid.revealDeadline = PawnGrid.elapsedTicks + 2500L;

		for (int i = 0; i < PawnGrid.pieces.length; i++)
		{
			int pos = PawnGrid.pieceOrder[i];
			x = (PawnGrid.areaWidth/4) * (i % 4); // column
			y = PawnGrid.rowHeight * (i / 4); // row
			int delay = (i%4+i/4)*5;
			PawnGrid.pieces[pos].placeAt(
				x+PawnGrid.originX,
				y+PawnGrid.originY,
				delay
			);
		}
	}
}
