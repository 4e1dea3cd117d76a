/*
 * Draws a horizontal strip whose length in tiles comes from the variant: an animated timeline at
 * the left end, filler tiles between, a second timeline at the right end, and one overlay per tile
 * when the sequence loops. The constructor loads and rewinds both timelines and builds the overlay
 * pattern. update advances both timelines by the frame tick. onTouch places the strip relative to
 * pos and draws it only when CameraFollower reports it on screen.
 */
package app.battle;

import app.game.play.FrameTimer;
import app.game.play.GameConstants;
import app.game.play.Timeline;
import app.game.play.motion.Vec2;
import app.render.TextureManager;
import app.util.LinearRandom;

/**
 * Draws a horizontal strip of 2 to 4 tiles, depending on the variant, with an
 * animated piece at each end. Looping sequences also get an overlay pattern.
 */
public final class DualTrackEffect extends app.battle.SpriteBehavior {
    private Timeline leftTrack;
    private Timeline rightTrack;

    // pattern meta
    private int stepCount;
    /**
     * Overlay indices, one per tile, or null when the sequence does not loop; the first entry is
     * 0, the last is 1, and inner entries come from randomByte.
     */
    private byte[] pattern; 

    public DualTrackEffect(SpriteParams params) {
        this.params = params;

        // load tracks
        leftTrack = Timeline.load((short) 0x3246);
        rightTrack = Timeline.load((short) 0x3247);
        leftTrack.stopVoices(false);
        leftTrack.rewind(0);
        rightTrack.stopVoices(false);
        rightTrack.rewind(0);

        // initialize pattern
        SequenceState sequence = this.params.body;
        switch (this.params.variant) {
            case 0:
                stepCount = 2;
                if (sequence.looping) {
                    this.pattern = new byte[2];
                    this.pattern[0] = 0;
                    this.pattern[1] = 1;
                }
                break;
            case 1:
                stepCount = 3;
                if (sequence.looping) {
                    this.pattern = new byte[3];
                    this.pattern[0] = 0;
                    this.pattern[1] = randomByte();
                    this.pattern[2] = 1;
                }
                break;
            case 2:
                stepCount = 4;
                if (sequence.looping) {
                    this.pattern = new byte[4];
                    this.pattern[0] = 0;
                    this.pattern[1] = randomByte();
                    this.pattern[2] = randomByte();
                    this.pattern[3] = 1;
                }
                break;
        }
    }

    /**
     * Adds 2 to the top bits of nextShort() times 4; for example, 40000 gives 160000 >> 16 = 2, so
     * the overlay index is 4.
     */
    private static byte randomByte() {
        return (byte) (2 + ((LinearRandom.nextShort() * 4) >> 16));
    }

    @Override
    public final void update() {        
        leftTrack.advance(FrameTimer.tickMs);
        rightTrack.advance(FrameTimer.tickMs);
    }

    @Override
    public final void onTouch(Vec2 pos) {
        int x;
        int y;
        SequenceState sequence = params.body;
        // 8L followed by >> 2 doubles a 16.16 coordinate in a long so it cannot overflow int;
        // 0x30000 becomes 0x60000, so the integer part 3 turns into 6.
        long sx = ((8L * sequence.xPositions[1]) >> 2);
        long sy = ((8L * sequence.yPositions[1]) >> 2);
        x = (int) ((sx >> 16) - (((8L * pos.x) >> 2) >> 16));
        y = (int) ((sy >> 16) - (((8L * pos.y) >> 2) >> 16));

        if (CameraFollower.isOnScreen(x, y, GameConstants.tileHeight * stepCount, GameConstants.tileHeight)) {
            int drawX = x + GameConstants.halfTileHeight;
            int drawY = y + GameConstants.halfTileHeight;
            leftTrack.render(drawX, drawY);
            // stepCount minus 2 filler tiles sit between the end pieces; a variant outside 0 to 2
            // leaves stepCount at 0, so this loop draws none.
            for (int i = 0; i < stepCount - 2; i++) {
                drawX += GameConstants.tileHeight;
                TextureManager.drawSprite(EffectSprites.fillers[0], drawX, y);
            }
            drawX += GameConstants.tileHeight;
            rightTrack.render(drawX, drawY);

            drawX = x + GameConstants.halfTileHeight;
            if (pattern != null) {
                for (int i = 0; i < this.pattern.length; i++) {
                    TextureManager.drawSprite(EffectSprites.overlays[pattern[i]], drawX, y);
                    drawX += GameConstants.tileHeight;
                }
            }
        }
    }
}
