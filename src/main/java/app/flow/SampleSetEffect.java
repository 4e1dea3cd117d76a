/*
 * Draws a strip of randomly chosen segment images for a channel, with a marker over each segment
 * when its route track loops. The constructor picks the segments once by kind, so every onHit
 * draws the same strip. onHit places it relative to the given point and draws it only when on
 * screen.
 */
package app.flow;

import app.evtanex.LcgRandom;
import app.fx.tween.Constants;
import app.graphics.Effects;
import app.minigame.physics.Vec2;

public final class SampleSetEffect extends Behaviour {
    private int[] sampleIndices;
    private int[] flipIndices;

    public SampleSetEffect(ObjectParams params) {
        this.params = params;
        ChannelTrack track = this.params.route;
        switch (this.params.kind) {
            // Kinds 0, 1 and 2 give 2, 3 and 4 segments; the first comes from pickLowOffset, the
            // last from pickHighOffset and any interior ones from pickMidOffset.
            case 0 :
                this.sampleIndices = new int[2];
                this.sampleIndices[0] = pickLowOffset();
                this.sampleIndices[1] = pickHighOffset();
                // Marker 0 goes on the first segment and 1 on the last; interior markers are
                // random.
                if (track.looping) {
                    this.flipIndices = new int[2];
                    this.flipIndices[0] = 0;
                    this.flipIndices[1] = 1;
                }
                break;
            case 1 :
                this.sampleIndices = new int[3];
                this.sampleIndices[0] = pickLowOffset();
                this.sampleIndices[1] = pickMidOffset();
                this.sampleIndices[2] = pickHighOffset();
                if (track.looping) {
                    this.flipIndices = new int[3];
                    this.flipIndices[0] = 0;
                    this.flipIndices[1] = pickStepOffset();
                    this.flipIndices[2] = 1;
                }
                break;
            case 2 :
                this.sampleIndices = new int[4];
                this.sampleIndices[0] = pickLowOffset();
                this.sampleIndices[1] = pickMidOffset();
                this.sampleIndices[2] = pickMidOffset();
                this.sampleIndices[3] = pickHighOffset();
                if (track.looping) {
                    this.flipIndices = new int[4];
                    this.flipIndices[0] = 0;
                    this.flipIndices[1] = pickStepOffset();
                    this.flipIndices[2] = pickStepOffset();
                    this.flipIndices[3] = 1;
                }
                break;
        }
    }

    private static int pickLowOffset() {
        // Gives 0 when v*2 >> 16 is zero, which for a non-negative v means v < 32768, and 2
        // otherwise.
        return ((LcgRandom.nextShort() * 2) >> 16) == 0 ? 0 : 2;
    }

    private static int pickHighOffset() {
        // Same test as pickLowOffset, choosing 1 or 3.
        return ((LcgRandom.nextShort() * 2) >> 16) == 0 ? 1 : 3;
    }

    private static int pickMidOffset() {
        // Same test, choosing 4 or 5.
        return ((LcgRandom.nextShort() * 2) >> 16) == 0 ? 4 : 5;
    }

    private static int pickStepOffset() {
        // Four buckets plus 2: 40000 gives 160000 >> 16 = 2, so 4.
        return (((LcgRandom.nextShort() * 4) >> 16) + 2);
    }

    @Override
    public final void onHit(Vec2 pos) {
        ChannelTrack track = this.params.route;
        // The route's point 1 and the given point are each divided by 16384 the same way, so 65536
        // becomes 4.
        long trackX = track.xPositions[1] * 4L >> 0;
        long trackY = track.yPositions[1] * 4L >> 0;
        long posX = pos.x * 4L >> 0;
        long posY = pos.y * 4L >> 0;
        int dx = (int)((trackX >> 16) - (posX >> 16));
        int dy = (int)((trackY >> 16) - (posY >> 16));
        // The box is one tile wide per segment.
        if (CameraFollow.isOnScreen(dx, dy, Constants.tileStride * this.sampleIndices.length, Constants.tileStride)) {

            for (int j = 0; j < this.sampleIndices.length; j++) {
                // Segment j sits j tiles right of dx plus halfTile; the segment and its marker
                // both use dy.
                int x = Constants.tileStride * j + dx + Constants.halfTile;
                Effects.drawImage(ChannelImages.segments[this.sampleIndices[j]], x, dy);
                if (this.flipIndices != null) {
                    Effects.drawImage(ChannelImages.markers[this.flipIndices[j]], x, dy);
                }
            }
        }
    }
}
