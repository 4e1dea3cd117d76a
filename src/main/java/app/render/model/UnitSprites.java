/*
 * Builds per-unit arrays sized to points, and each unit starts at state 0 with a speed and maximum
 * health of 1000 and no cooldown. Every unit shares the idle track id. The unit's type picks its
 * attack track and its range, which is 3, 5 or 7 blocks for types 0, 1 and 2. The first unit
 * starts selected.
 */
package app.render.model;

import app.fx.tween.Constants;
import app.fx.tween.Track;
import app.minigame.physics.Vec2;

public final class UnitSprites
{

    public Vec2 points[];
    public Track idleSprites[];
    public Track attackSprites[];
    public int states[];
    public int speeds[];
    public int maxHealth[];
    public int ranges[];
    public int cooldowns[];
    public int selected;
    public int target;

    public UnitSprites(Vec2 points[], int types[])
    {
        this.points = points;
        idleSprites = new Track[this.points.length];
        attackSprites = new Track[this.points.length];
        states = new int[this.points.length];
        speeds = new int[this.points.length];
        maxHealth = new int[this.points.length];
        ranges = new int[this.points.length];
        cooldowns = new int[this.points.length];
        for(int j = 0; j < this.points.length; j++)
        {
            states[j] = 0;
            speeds[j] = 1000;
            maxHealth[j] = 1000;
            idleSprites[j] = Track.load((short)12852);
            // types must be at least as long as points.
            switch(types[j])
            {
            case 0:
                attackSprites[j] = Track.load((short)12853);
                ranges[j] = Constants.block * 3;
                break;

            case 1:
                attackSprites[j] = Track.load((short)12854);
                ranges[j] = Constants.block * 5;
                break;

            case 2:
                attackSprites[j] = Track.load((short)12855);
                ranges[j] = Constants.block * 7;
                break;

            // Any other type leaves the attack track null and the range at 0, so the seek below
            // would throw a NullPointerException. Callers must pass only 0, 1 or 2.
            default:
                break;
            }
            idleSprites[j].seek(0);
            attackSprites[j].seek(0);
            cooldowns[j] = 0;
        }

        selected = 0;
        // -1 matches no unit index, while selected starts on unit 0.
        target = -1;
    }
}
