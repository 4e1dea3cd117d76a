package game.actor;

import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.geom.Rect2;
import app.geometry.Point;
import app.geometry.Point3;

/**
 * Base class for actors that move towards the camera and are placed on
 * screen with a simple perspective projection.
 */
public class Actor
{
	/** Set once the horizon has been adjusted for the current configuration. */
	private static boolean initialized = false;

	/** Horizon scanline threshold – actors above this are dimmed. */
	protected static int horizon = 318;

	public final int getDepth ()
	{
		// ActorManager and the pools sort on the depth z.
		return (motion.z);
	}

	public Point createSprite ()
	{
		return (new Point());
	}

	public Rect2 createBounds ()
	{
		return (new Rect2());
	}

	public void update ()
	{
	}

	protected Point3 motion;

	protected Point pose;

	/** True when the actor has passed the camera and will be cleaned up. */
	protected boolean dead;

	protected int slot; 
	protected int size;
	protected int layer;
	protected int shade;
	protected int brightness;

	protected final void setup (int size)
	{
		if (initialized == false)
		{
			initialized = true;
			if (ServiceConfig.pendingSync == true)
			{
				// Runs only on the first setup() of the process, so later changes to pendingSync
				// do not move the horizon. Example: 318 becomes 159.
				horizon /= 2;
			}
		}
		this.size = size;
		// x is size * 512, so x / z comes out in pixels. Every actor starts at y 98304 and depth
		// 8448.
		this.motion = new Point3(this.size << 9, 98304, 8448);
		this.dead = false;
		this.pose = new Point();
	}

	public void move (int frameMs, int speed)
	{
		// Example: frameMs 33 and speed 4 subtract 8 from z. Speed 0 leaves z unchanged.
		this.motion.z -= (int) (frameMs / 33.0f * speed * 2.0f);
		if (this.motion.z <= 256)
		{
			this.dead = true;
		}

		int depth = this.motion.z;

		// Perspective division.
		this.pose.x = ((this.motion.x * 1) / depth) + (640 / 2);
		// Example at the start depth: size -260 gives pose.x -133120 / 8448 + 320 = 305, and
		// projectedY = 11 + 144 = 155.
		int projectedY = ((this.motion.y * 1) / depth) + (48 + 96);
		// pose.y never goes above the horizon line. The unclamped projectedY is still used for
		// shade.
		this.pose.y = Math.max(horizon, projectedY);


		// shade is 255 at or below the horizon and falls to 0 within 8 scanlines above it.
		this.shade = Math.max(0, Math.min(255, 255 - (horizon - projectedY) * 32));
		// Example: at z 8448 brightness is 3878; at z 256 it reaches 128000.
		this.brightness = 1000 * 32768 / depth;
	}

	public void deactivate (boolean strayKill)
	{
	}

	//
	public final boolean isDead ()
	{
		return this.dead;
	}

	public final int getLayer ()
	{
		return (this.layer);
	}

	public final void slowDown ()
	{
		// Moves the actor a random 128..3328 closer. The pools use this to pre-warm, so the first
		// particles start at varied depths.
		this.motion.z -= MersenneTwister.nextRange(128, 3328);
	}

	public final void setLayer (int layer)
	{
		this.layer = layer;
	}

	public void resize (int screenW, int screenH)
	{
	}

	public final void setSlot (int slot)
	{
		this.slot = slot;
	}
}
