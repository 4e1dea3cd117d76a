/*
 * Draws a row of two to four tile cells for its owner's route. Each cell is a randomly chosen
 * piece, and on a closed route it also gets an overlay piece on top. The constructor picks the
 * pieces once, so the look stays fixed for the object's life. onMove converts the route's point 1
 * to screen coordinates against the given position and draws the row when it is on screen.
 */
package app.map.tiles;

import app.animation2.PhysicsConstants;
import app.font.Effects;
import app.mathutil.Lcg48Random;
import app.game.logic.state.Vec2;

public final class SequenceEffect extends Behavior {
    private int[] primaryIndices;
    private int[] secondaryIndices;

    public SequenceEffect(ActorConfig config) {
        this.config = config;
        PathTrack route = config.route;
        // The first cell is 0 or 2, the last is 1 or 3, and middle cells are 4 or 5. Overlays
        // start at 0, end at 1, and have 2..5 between.
        switch (config.kind) {
            case 0:
                this.primaryIndices = new int[2];
                this.primaryIndices[0] = randomPrimary();
                this.primaryIndices[1] = randomSecondary();
                if (route.closed) {
                    this.secondaryIndices = new int[2];
                    this.secondaryIndices[0] = 0;
                    this.secondaryIndices[1] = 1;
                }
                break;
            case 1:
                this.primaryIndices = new int[3];
                this.primaryIndices[0] = randomPrimary();
                this.primaryIndices[1] = randomAlt();
                this.primaryIndices[2] = randomSecondary();
                if (route.closed) {
                    this.secondaryIndices = new int[3];
                    this.secondaryIndices[0] = 0;
                    this.secondaryIndices[1] = randomStep();
                    this.secondaryIndices[2] = 1;
                }
                break;
            case 2:
                this.primaryIndices = new int[4];
                this.primaryIndices[0] = randomPrimary();
                this.primaryIndices[1] = randomAlt();
                this.primaryIndices[2] = randomAlt();
                this.primaryIndices[3] = randomSecondary();
                if (route.closed) {
                    this.secondaryIndices = new int[4];
                    this.secondaryIndices[0] = 0;
                    this.secondaryIndices[1] = randomStep();
                    this.secondaryIndices[2] = randomStep();
                    this.secondaryIndices[3] = 1;
                }
                break;
        }
    }

    private static int randomPrimary() {
        // Scales the random value by 2/65536, so 0..32767 picks the first option and 32768..65535
        // the second.
        return (Lcg48Random.nextShort() * 2 >> 16) == 0 ? 0 : 2;
    }

    private static int randomSecondary() {
        return (Lcg48Random.nextShort() * 2 >> 16) == 0 ? 1 : 3;
    }

    private static int randomAlt() {
        return (Lcg48Random.nextShort() * 2 >> 16) == 0 ? 4 : 5;
    }

    private static int randomStep() {
        // Scales the random value by 4/65536, so a value in 0..65535 gives 0..3, plus 2 gives
        // 2..5.
        return (Lcg48Random.nextShort() * 4 >> 16) + 2;
    }

    @Override
    public final void onMove(Vec2 position) {
        int screenX;
        int screenY;
        PathTrack route = this.config.route;
        // Multiplies by 4 in long before dropping the 16 fraction bits, giving coordinates at four
        // times whole-unit scale without overflow; an x of 0x30000 gives 12.
        long targetX4 = ((long)route.xPositions[1] * 4L) >> 0;
        long targetY4 = ((long)route.yPositions[1] * 4L) >> 0;
        long posX4 = ((long)position.vecX * 4L) >> 0;
        long posY4 = ((long)position.vecY * 4L) >> 0;
        screenX = (int)((targetX4 >> 16) - (posX4 >> 16));
        screenY = (int)((targetY4 >> 16) - (posY4 >> 16));
        // The on-screen test covers one largeStep per cell and one largeStep of height.
        int width = PhysicsConstants.largeStep * this.primaryIndices.length;

        if (CameraFollower.isOnScreen(screenX, screenY, width, PhysicsConstants.largeStep)) {
            for (int i = 0; i < this.primaryIndices.length; i++) {
                // Cells sit one largeStep apart, starting largeHalfStep in, and each overlay uses
                // its cell's point. Cell 2, for example, is at screenX + 2*largeStep +
                // largeHalfStep.
                int drawX = screenX + PhysicsConstants.largeStep * i + PhysicsConstants.largeHalfStep;
                Effects.draw(TileSprites.primaryParts[this.primaryIndices[i]], drawX, screenY);
                if (this.secondaryIndices != null) {
                    Effects.draw(TileSprites.noiseParts[this.secondaryIndices[i]], drawX, screenY);
                }
            }
        }
    }
}
