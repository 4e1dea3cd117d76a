/*
 * Holds the caller's points, widths and heights arrays by reference. It loads seven Tracks from
 * the consecutive ids 12843 to 12849 and starts phase at 178.
 */
package app.render.model;

import app.fx.tween.Track;
import app.minigame.physics.Vec2;

public final class SpriteBank
{

    public Vec2 points[];
    public int widths[];
    public int heights[];
    public Track fonts[];
    public int phase;

    public SpriteBank(Vec2 points[], int widths[], int heights[])
    {
        this.points = points;
        this.widths = widths;
        this.heights = heights;
        fonts = new Track[7];
        fonts[0] = Track.load((short)12843);
        fonts[1] = Track.load((short)12844);
        fonts[2] = Track.load((short)12845);
        fonts[3] = Track.load((short)12846);
        fonts[4] = Track.load((short)12847);
        fonts[5] = Track.load((short)12848);
        fonts[6] = Track.load((short)12849);
        phase = 178;
        // Every track is reset and then sought to 0, so all seven start from their beginning. The
        // loop follows fonts.length, so it covers any change to the array size.
        for(int j = 0; j < fonts.length; j++)
        {
            fonts[j].reset();
            fonts[j].seek(0);
        }

    }
}
