package game.actor;

import app.geometry.Point;
import app.sprite.AnimatedActor;

/**
 * Shows a short effect animation at a given point.
 */
public final class AudioController
{
    /** Frame ids passed to the effect animator. */
    private static short[] sounds = { 12904, 12902, 13569 };
    private static AnimatedActor sound;

    /**
     * Creates the effect animator.
     */
    public static void start ()
    {
        // start() must run before play(), playAt() or stop(); until then sound is null.
        sound = new AnimatedActor(sounds);
        sound.switchFrameSet(0);
    }

    /**
     * Advances the effect animation.
     *
     * @param deltaTime elapsed milliseconds since last frame
     */
    public static void play (int deltaTime)
    {
        sound.advance(deltaTime);
    }

    /**
     * Moves the effect to {@code loc} and restarts frame set 2.
     *
     * @param id  ignored
     * @param loc the world coordinates to show the effect at
     */
    public static void playAt (int id, Point loc)
    {
        // id is not used. Every call restarts frame set 2 from frame 0, cutting off an effect that
        // is still running.
        sound.setWorldPos(loc);
        sound.switchFrameSet(2);
        sound.setFrameIndex(0);
    }

    /** Draws the effect animator. */
    public static void stop () {
        sound.drawAtOrigin();
    }

    /** Does nothing. */
    public static void reset() {}
}
