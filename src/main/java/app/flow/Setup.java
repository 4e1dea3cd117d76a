/*
 * Sets shared static grid limits, then loads a track, rewinds it and advances it one frame.
 */
package app.flow;

import app.fx.tween.FrameTimer;
import app.fx.tween.Track;
import app.minigame.physics.Vec2;

public final class Setup {
    private static int gridW;
    private static int gridH;
    static int maxXFixed;
    private static int maxYFixed;
    static int bufferSize;
    Vec2 host;
    Track loader;

    public Setup(Vec2 owner) {
        gridW = 20;
        gridH = 40;
        // The limits are 16.16 values, so 20 << 16 = 1310720. Every new Setup overwrites them for
        // all users.
        maxXFixed = gridW << 16;
        maxYFixed = gridH << 16;
        bufferSize = 5 << 20;
        this.host = owner;
        this.loader = Track.load((short) 12869);
        this.loader.reset();
        this.loader.advance(FrameTimer.frameCost);
    }
}
