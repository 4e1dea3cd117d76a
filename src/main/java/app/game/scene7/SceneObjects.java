package app.game.scene7;

import app.animation.SpritePlayer;
import app.economy.MersenneTwister;
import app.geometry2.Point2D;
import effects.ParticleEmitter;

//
// Manages the level's background elements: particle emitters
// kept sorted by life span, two sets of sprites and random points.
//
public final class SceneObjects
{
	/**
	 * Kept in ascending life-span order by sortParticles.
	 */
	private static ParticleEmitter[] particles;
	private static Point2D origin;
	private static Point2D pointer;
	private static Point2D target;
	private static int floorY;
	private static int particleCount = 16;
	public static SpritePlayer[] sprites;
	public static int spriteCount = 8;
	public static SpritePlayer[] bgSprites;
	public static int bgCount = 12;
	public static Point2D[] points;
	public static int pointCount = 32;

	//
	// Creates the particle emitters, the reference points,
	// the background sprites and the random points.
	//
	public static void load()
	{
		floorY = 768;
		particles = new ParticleEmitter[particleCount];
		for (int i = 0; i < particleCount; i++)
			particles[i] = new ParticleEmitter();
		points = new Point2D[pointCount];
		// All emitters are created above. The sort calls getLifeSpan on every entry and would fail
		// on a null.
		sortParticles();
		origin = new Point2D();
		pointer = new Point2D();
		target = new Point2D();
		sprites = new SpritePlayer[spriteCount];
		bgSprites = new SpritePlayer[bgCount];
		for (int i = 0; i < sprites.length; i++)
		{
			sprites[i] = new SpritePlayer((short) 12905);
			// Both coordinates fall in 0..1920.
			sprites[i].setPosition(MersenneTwister.nextIntInRange(0, 1920), MersenneTwister.nextIntInRange(0, 1920));
			sprites[i].setOpacity(MersenneTwister.nextIntInRange(0, 7000));
		}
		for (int i = 0; i < bgSprites.length; i++)
		{
			bgSprites[i] = new SpritePlayer((short) 12906);
			bgSprites[i].setPosition(MersenneTwister.nextIntInRange(0, 1920), MersenneTwister.nextIntInRange(0, 1920));
			bgSprites[i].setOpacity(MersenneTwister.nextIntInRange(0, 7000));
		}
		// Random points
		for (int i = 0; i < points.length; i++)
			points[i] = new Point2D(MersenneTwister.nextIntInRange(0, 1920), MersenneTwister.nextIntInRange(0, 1920));
	}

	//
	// Resets the reference points and advances particles and sprites;
	// expired particles are restarted and the list is re-sorted.
	//
	public static void draw(int dx, int dy)
	{
		origin.x = 0;
		origin.y = 768;
		pointer.x = 0;
		pointer.y = 768;
		target.x = origin.x;
		// With floorY 768, this gives target.y = 768 - 768 = 0.
		target.y = origin.y - floorY;
		boolean resorted = false;
		for (int i = 0; i < particleCount; i++)
		{
			particles[i].applyOffset(target);
			if (!particles[i].isAlive())
			{
				particles[i].restart();
				resorted = true;
			}
		}
		// The order is restored once after the pass, so no entry is moved while the loop runs.
		if (resorted) sortParticles();
		for (int i = 0; i < sprites.length; i++)
			sprites[i].update();
		for (int i = 0; i < bgSprites.length; i++)
			bgSprites[i].update();
	}

	/**
	 * Nulls every field. draw and update would then fail until load runs again.
	 */
	public static void unload()
	{
		// Remove all particle emitters from memory.
		for (int i = 0; i < particles.length; i++)
			particles[i] = null;
		particles = null;
		origin = null;
		pointer = null;
		target = null;
		// Remove all sprite animations from memory.
		for (int i = 0; i < sprites.length; i++)
			sprites[i] = null;
		sprites = null;
		for (int i = 0; i < bgSprites.length; i++)
			bgSprites[i] = null;
		bgSprites = null;
		// Remove all random points from memory.
		for (int i = 0; i < points.length; i++)
			points[i] = null;
		points = null;
	}

	public static void update()
	{
		int ox = origin.x;
		int oy = origin.y;
		int ix = origin.x;
		int iy = origin.y;
		// Draw the background sprite animations.
		for (int i = 0; i < sprites.length; i++)
		{
			sprites[i].draw(pointer, 0);
		}
		for (int i = 0; i < bgSprites.length; i++)
			bgSprites[i].draw(pointer, 0);
		// Draw the particle emitters.
		for (int i = 0; i < particleCount; i++)
		{
			particles[i].draw();
		}
	}

	/**
	 * Bubble sort by life span. Equal spans are not swapped, and it stops after a pass with no
	 * swap.
	 */
	private static void sortParticles()
	{
		boolean swapped = true;
		while (swapped)
		{
			swapped = false;
			for (int i = 1; i < particles.length; i++)
			{
				if (particles[i].getLifeSpan() >= particles[i - 1].getLifeSpan()) continue;
				ParticleEmitter tmp = particles[i - 1];
				particles[i - 1] = particles[i];
				particles[i] = tmp;
				swapped = true;
			}
		}
	}
}
