/*
 * Draws a multi-tile strip for a channel from two preloaded end-piece tracks with filler tiles
 * between them and, for looping routes, a marker on each tile. The kind picks the strip length.
 * update advances both end-piece animations by frameCost, and onHit draws the strip relative to
 * the given position.
 */
package app.flow;

import app.evtanex.LcgRandom;
import app.fx.tween.Constants;
import app.fx.tween.FrameTimer;
import app.fx.tween.Track;
import app.graphics.Effects;
import app.minigame.physics.Vec2;

public final class PairedChannelEffect extends Behaviour {
    private Track leftChannel;
    private Track rightChannel;
    private int stepCount;
    private byte[] pattern;

    public PairedChannelEffect(ObjectParams params) {
        this.params = params;
        this.leftChannel = Track.load((short) 12870);
        this.rightChannel = Track.load((short) 12871);
        // Both end pieces play once from the start rather than looping.
        this.leftChannel.setLooping(false);
        this.leftChannel.seek(0);
        this.rightChannel.setLooping(false);
        this.rightChannel.seek(0);
        ChannelTrack track = this.params.route;
        switch (this.params.kind) {
            // Kinds 0, 1 and 2 give strips of 2, 3 and 4 tiles; other kinds leave stepCount at 0
            // and no pattern.
            case 0 :
                this.stepCount = 2;
                // Markers exist only for looping routes: the ends use markers 0 and 1 and interior
                // tiles get random ones.
                if (track.looping) {
                    this.pattern = new byte[2];
                    this.pattern[0] = 0;
                    this.pattern[1] = 1;
                }
                break;
            case 1 :
                this.stepCount = 3;
                if (track.looping) {
                    this.pattern = new byte[3];
                    this.pattern[0] = 0;
                    this.pattern[1] = randomOffset();
                    this.pattern[2] = 1;
                }
                break;
            case 2 :
                this.stepCount = 4;
                if (track.looping) {
                    this.pattern = new byte[4];
                    this.pattern[0] = 0;
                    this.pattern[1] = randomOffset();
                    this.pattern[2] = randomOffset();
                    this.pattern[3] = 1;
                }
                break;
        }
    }

    private static byte randomOffset() {
        // Scales the random value into four buckets and adds 2: 40000 gives 160000 >> 16 = 2, so
        // the offset is 4.
        return (byte) ((((LcgRandom.nextShort() * 4) >> 16) + 2));
    }

    @Override
    public final void update() {
        this.leftChannel.advance(FrameTimer.frameCost);
        this.rightChannel.advance(FrameTimer.frameCost);
    }

    @Override
    public final void onHit(Vec2 pos) {
        ChannelTrack track = this.params.route;
        // Multiplying by 4 as a long and later shifting right by 16 divides a coordinate by 16384,
        // so 65536 becomes 4; the long keeps the multiply from overflowing int.
        long trackX = track.xPositions[1] * 4L >> 0;
        long trackY = track.yPositions[1] * 4L >> 0;
        long posX = pos.x * 4L >> 0;
        long posY = pos.y * 4L >> 0;
        int dx = (int)((trackX >> 16) - (posX >> 16));
        int dy = (int)((trackY >> 16) - (posY >> 16));
        // Skips drawing when the strip's box, stepCount tiles wide and one tile high, is off
        // screen.
        if (CameraFollow.isOnScreen(dx, dy, Constants.tileStride * this.stepCount, Constants.tileStride)) {
            int x = Constants.halfTile + dx;
            int y = dy + Constants.halfTile;
            this.leftChannel.drawChannels(x, y);
            // middle segments between the two end pieces
            for (int j = 0; j < this.stepCount - 2; j++) {
                x += Constants.tileStride;
                // Fillers are drawn at dy, while the end pieces use dy plus halfTile.
                Effects.drawImage(ChannelImages.fillers[0], x, dy);
            }

            x += Constants.tileStride;
            this.rightChannel.drawChannels(x, y);
            // Markers restart from the left end and step one tile each.
            x = Constants.halfTile + dx;
            if (this.pattern != null) {
                for (int k = 0; k < this.pattern.length; k++) {
                    Effects.drawImage(ChannelImages.markers[this.pattern[k]], x, dy);
                    x += Constants.tileStride;
                }
            }
        }
    }
}
