/*
 * Keeps per-point animation state for a group of points, holding the caller's points, xs and ys
 * arrays by reference. It copies the hit points into maxHp, zeroes the counters and timers, and
 * loads one Track rewound to its start.
 */
package app.render.model;

import app.fx.tween.Track;
import app.minigame.physics.Vec2;

public final class AnimState
{

    public Vec2 points[];
    public int xs[];
    public int ys[];
    public int maxHp[];
    public int counters[];
    public int timers[];
    public int stage;
    public int frame;
    public Track sound;
    public boolean done;

    public AnimState(Vec2 points[], int hitPoints[], int xs[], int ys[])
    {
        this.points = points;
        this.xs = xs;
        this.ys = ys;
        // The new arrays take their length from points, so hitPoints must be at least as long as
        // points.
        maxHp = new int[this.points.length];
        counters = new int[this.points.length];
        timers = new int[this.points.length];
        for(int i = 0; i < this.points.length; i++)
        {
            maxHp[i] = hitPoints[i];
            counters[i] = 0;
            timers[i] = 0;
        }

        stage = 0;
        frame = 0;
        sound = Track.load((short)12850);
        sound.reset();
        sound.seek(0);
        done = false;
    }
}
