/*
 * Draws a background layer in this order: a sky fill, a tiled band, a ground fill, then clouds,
 * birds and depth sprites. initialize creates 16 wandering sprites sorted by ascending getSpeed,
 * plus clouds, birds and star points at random positions in the 0 to 960 range. update sets the
 * scroll to zero, hands the camera position to each depth sprite, respawns off-screen ones,
 * re-sorts and ticks the clouds and birds. dispose clears every array, so initialize must run
 * again before update or render.
 */
package app.game.scene3;

import app.currency.tracking.MersenneTwister;
import app.render.cache.SpriteCache;
import app.geometry.Point;
import app.effects.WanderingSprite;
import app.sprite.AnimatedActor;
import app.render.ScreenRenderer;

public final class SpriteLayer
{
	/**
	 * Sets the length of the depth sprite array. The update, render and sort loops all rely on it.
	 */
	private static int depthCount = 16;
	public static int cloudCount = 8;
	public static int birdCount = 12;
	public static int starCount = 32;
	public static int skyLimit = 100;
	public static int groundLimit = 95;
	private static int baseY = 0;
	private static WanderingSprite[] depthSprites;
	private static Point scrollPos;
	private static Point bufferPos;
	private static Point cameraPos;
	public static AnimatedActor[] cloudSprites;
	public static AnimatedActor[] birdSprites;
	public static Point[] starPoints;
	
	public static void initialize()
	{
		depthSprites = new WanderingSprite[depthCount];
		for (int i = 0; i < depthCount; i++)
			depthSprites[i] = new WanderingSprite();
		
		starPoints = new Point[starCount];

		// Every slot is already filled, because the sort calls getSpeed() on each element.
		sortByDepth();
		
		scrollPos = new Point();
		bufferPos = new Point();
		cameraPos = new Point();
		
		cloudSprites = new AnimatedActor[cloudCount];
		birdSprites = new AnimatedActor[birdCount];
		
		for (int i = 0; i < cloudSprites.length; i++)
		{
			cloudSprites[i] = new AnimatedActor((short)12905);
			// Random frame indices start the sprites out of phase with each other.
			cloudSprites[i].setWorldPos(MersenneTwister.nextRange(0, 960), MersenneTwister.nextRange(0, 960));
			cloudSprites[i].setFrameIndex(MersenneTwister.nextRange(0,7000));
		}
		
		for (int i = 0; i < birdSprites.length; i++)
		{
			birdSprites[i] = new AnimatedActor((short)12906);
			birdSprites[i].setWorldPos(MersenneTwister.nextRange(0, 960), MersenneTwister.nextRange(0, 960));
			birdSprites[i].setFrameIndex(MersenneTwister.nextRange(0,7000));
		}
		
		for (int i = 0; i < starPoints.length; i++)
			starPoints[i] = new Point(MersenneTwister.nextRange(0, 960), MersenneTwister.nextRange(0, 960));
	}
	
	public static void update(int deltaTime, int param2)
	{
		scrollPos.x = 0;
		scrollPos.y = 0;
		bufferPos.x = bufferPos.y = 0;
		cameraPos.x = scrollPos.x;
		// The camera sits baseY above the scroll position. With both at 0 it is (0, 0).
		cameraPos.y = scrollPos.y - baseY;
		
		boolean resorted = false;
		for (int i = 0; i < depthCount; i++)
		{
			depthSprites[i].trackAnchor(cameraPos);
			if (!depthSprites[i].isOnScreen())
			{
				// Reset sprites come back with a new speed, so the order is marked for re-sorting.
				depthSprites[i].reset();
				resorted = true;
			}
		}
		// The order is restored once after the pass, so no entry is moved while the loop runs.
		if (resorted) sortByDepth();
		
		for (int i = 0; i < cloudSprites.length; i++)
			cloudSprites[i].tick();
		
		for (int i = 0; i < birdSprites.length; i++)
			birdSprites[i].tick();
	}
	
	public static void dispose()
	{
		for (int i = 0; i < depthSprites.length; i++)
			depthSprites[i] = null;
		depthSprites = null;
		scrollPos = null;
		bufferPos = null;
		cameraPos = null;
		for (int i = 0; i < cloudSprites.length; i++)
			cloudSprites[i] = null;
		cloudSprites = null;
		for (int i = 0; i < birdSprites.length; i++)
			birdSprites[i] = null;
		birdSprites = null;
		for (int i = 0; i < starPoints.length; i++)
			starPoints[i] = null;
		starPoints = null;
	}
	
	public static void render()
	{
		int rScrollX = scrollPos.x;
		int rScrollY = scrollPos.y;
		int rScreenY;
		
		// The sky fill is drawn only when the scroll lies above baseY. With scroll 0 and baseY 0
		// nothing is drawn.
		if (rScrollY < baseY)
		{
			ScreenRenderer.setColorRgb(1059171);
			SpriteCache.drawRegion(0, 0, 640, baseY - rScrollY);
		}

		rScreenY = baseY - rScrollY;
		// The band is drawn only while its top lies between -384 and 768. It is tiled every 32
		// pixels, 20 tiles across the 640-pixel width.
		if (rScreenY > -384 && rScreenY < 768)
			for (int rScreenX = 0; rScreenX < 640; rScreenX += 32)
				SpriteCache.drawSprite(469, rScreenX, rScreenY);
			
		// The ground starts 384 below the band's top, clamped at 0. With the band at -200 the
		// ground starts at 184. With the band at 0 it starts at 384 and is skipped.
		rScreenY = Math.max(0, rScreenY + 384);
		if (rScreenY < 384)
		{
			ScreenRenderer.setColorRgb(1065612);
			SpriteCache.drawRegion(0, rScreenY, 640, 384);
		}
		
		for (int i = 0; i < cloudSprites.length; i++)
			cloudSprites[i].drawRotated(bufferPos, 0);
		
		for (int i = 0; i < birdSprites.length; i++)
			birdSprites[i].drawRotated(bufferPos, 0);
		
		// Drawing in sorted order puts the slowest sprites first, so faster ones are painted over
		// them.
		for (int i = 0; i < depthCount; i++)
			depthSprites[i].draw();
	}
	
	// Bubble sort of the depth sprites by ascending speed
	private static void sortByDepth()
	{
		boolean swapped = true;
		while (swapped) {
			swapped = false;
			// The strict < leaves equal speeds in place, so the sort is stable. The loop ends
			// after a pass with no swaps.
			for (int i = 1; i < depthSprites.length; i++) {
				if (depthSprites[i].getSpeed() < depthSprites[i-1].getSpeed()) {
					WanderingSprite temp = depthSprites[i-1];
					depthSprites[i-1] = depthSprites[i];
					depthSprites[i] = temp;
					swapped = true;
				}
			}
		}
	}
}
