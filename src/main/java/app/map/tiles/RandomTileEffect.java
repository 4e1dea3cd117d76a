/*
 * Draws a horizontal bar of two to four cells for its owner's route, with an animated piece at
 * each end and fixed pieces between them. The constructor loads and rewinds both end animations.
 * For a closed route it also fills a table of overlay pieces whose middle entries are picked at
 * random. update advances both animations by the frame rate. onMove converts the route's point 1
 * to screen coordinates against the given position and draws the bar when it is on screen.
 */
package app.map.tiles;

import app.animation2.FrameTimer;
import app.animation2.PhysicsConstants;
import app.animation2.Timeline;
import app.font.Effects;
import app.mathutil.Lcg48Random;
import app.game.logic.state.Vec2;

public final class RandomTileEffect extends Behavior {
    private Timeline topBar;
    private Timeline bottomBar;
    private int stepCount;
    private byte[] noiseTable;

    public RandomTileEffect(ActorConfig config) {
        this.config = config;
        this.topBar = Timeline.load((short) 12870);
        this.bottomBar = Timeline.load((short) 12871);
        this.topBar.updateAudio(false);
        this.topBar.seek(0);
        this.bottomBar.updateAudio(false);
        this.bottomBar.seek(0);
        PathTrack route = config.route;
        // Kinds 0, 1 and 2 give 2, 3 and 4 cells, and the overlay table starts with piece 0 and
        // ends with piece 1.
        switch (config.kind) {
            case 0:
                this.stepCount = 2;
                if (route.closed) {
                    this.noiseTable = new byte[2];
                    this.noiseTable[0] = 0;
                    this.noiseTable[1] = 1;
                }
                break;
            case 1:
                this.stepCount = 3;
                if (route.closed) {
                    this.noiseTable = new byte[3];
                    this.noiseTable[0] = 0;
                    this.noiseTable[1] = randomOffset();
                    this.noiseTable[2] = 1;
                }
                break;
            case 2:
                this.stepCount = 4;
                if (route.closed) {
                    this.noiseTable = new byte[4];
                    this.noiseTable[0] = 0;
                    this.noiseTable[1] = randomOffset();
                    this.noiseTable[2] = randomOffset();
                    this.noiseTable[3] = 1;
                }
                break;
        }
    }

    private static byte randomOffset() {
        // Scales the random value by 4/65536, so a value in 0..65535 gives 0..3, and adding 2
        // gives 2..5.
        return (byte)((Lcg48Random.nextShort() * 4 >> 16) + 2);
    }

    @Override
    public final void update() {
        this.topBar.advance(FrameTimer.frameRate);
        this.bottomBar.advance(FrameTimer.frameRate);
    }

    @Override
    public final void onMove(Vec2 position) {
        int screenX;
        int screenY;
        PathTrack route = this.config.route;
        // Multiplying by 4 in long before dropping the 16 fraction bits gives coordinates at four
        // times whole-unit scale without overflow; an x of 0x20000 gives 8.
        long targetX4 = ((long)route.xPositions[1] * 4L) >> 0;
        long targetY4 = ((long)route.yPositions[1] * 4L) >> 0;
        long posX4 = ((long)position.vecX * 4L) >> 0;
        long posY4 = ((long)position.vecY * 4L) >> 0;
        screenX = (int)((targetX4 >> 16) - (posX4 >> 16));
        screenY = (int)((targetY4 >> 16) - (posY4 >> 16));
        int barWidth = PhysicsConstants.largeStep * this.stepCount;
        if (CameraFollower.isOnScreen(screenX, screenY, barWidth, PhysicsConstants.largeStep)) {
            // The end animations are drawn half a step lower and to the right, while the middle
            // and overlay pieces subtract that half step again on y.
            screenX += PhysicsConstants.largeHalfStep;
            screenY += PhysicsConstants.largeHalfStep;
            this.topBar.draw(screenX, screenY);

            for (int i = 0; i < this.stepCount - 2; i++) {
                screenX += PhysicsConstants.largeStep;
                Effects.draw(TileSprites.barParts[0], screenX, screenY - PhysicsConstants.largeHalfStep);
            }

            screenX += PhysicsConstants.largeStep;
            this.bottomBar.draw(screenX, screenY);

            // back to the left edge of the bar
            int baseX = screenX - (this.stepCount - 2) * PhysicsConstants.largeStep - PhysicsConstants.largeStep - PhysicsConstants.largeHalfStep;
            // baseX ends where screenX started: with 3 cells, screenX moved by a half step plus
            // two steps, which the subtraction removes.
            if (this.noiseTable != null) {
                for (int i = 0; i < this.noiseTable.length; i++) {
                    Effects.draw(TileSprites.noiseParts[this.noiseTable[i]], baseX, screenY - PhysicsConstants.largeHalfStep);
                    baseX += PhysicsConstants.largeStep;
                }
            }
        }
    }
}
