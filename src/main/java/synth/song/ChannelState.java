/*
 * Holds one channel's sprite drawing state, which numbered parameters change through setParameter
 * and reset puts back to defaults. render combines that state with a parent position, flip,
 * rotation, alpha and scale, rotates the offset around the parent origin and passes the result to
 * SpriteCache.drawTransformed.
 */
package synth.song;

import app.render.cache.SpriteCache;

public final class ChannelState {

    private static float TWO_PI = 6.28319F;
    /**
     * Converts offset units to draw units: an offset of 4096 at full parent scale moves the sprite
     * 25 units.
     */
    public static float SCALE = 0.0061035156F;
    private int scale;
    private short spriteId;
    private boolean flipped;
    private int scaleX;
    private short offsetX;
    private boolean visible;
    /**
     * Fraction of a turn: parameters 4 and 11 divide the raw value by 14400.
     */
    private float rotation;
    private int scaleY;
    private short offsetY;
    private short opacity;

    public ChannelState() {
        reset();
    }

    /**
     * In render, 4096 means 1.0 for scale, scaleX and scaleY, and opacity 255 means fully opaque.
     */
    public final void reset() {
        spriteId = 0;
        offsetX = 0;
        offsetY = 0;
        scale = 4096;
        scaleX = scale;
        scaleY = scale;
        rotation = 0;
        flipped = false;
        visible = true;
        opacity = 255;
    }

    /**
     * alpha, parentScaleX and parentScaleY use 65536 as 1.0, so alpha 32768 with opacity 255 draws
     * at half opacity.
     */
    public final void render(float x, float y, boolean flip, float angle,
                             float alpha, float parentScaleX, float parentScaleY) {
        if (visible) {
            // angle is a rotation in 1/14400 turns, so 3600 is a quarter turn. Zero skips the trig.
            float turns = angle / 14400;
            float alphaFactor = alpha / 65536;
            float xFactor = parentScaleX / 65536;
            float yFactor = parentScaleY / 65536;
            // flip mirrors the horizontal offset, inverts flipped and uses 1 - rotation.
            float xOffsetAmount = (!flip ? (int) offsetX : -offsetX) * xFactor * SCALE;
            float yOffsetAmount = (offsetY * yFactor) * SCALE;
            float drawX;
            float drawY;
            float drawRotation;
            if (!flip) {
                drawRotation = rotation;
            } else {
                drawRotation = 1.0F - rotation;
            }
            if (turns != 0) {
                // rotate the offset around the given origin
                float sinT = (float) Math.sin(TWO_PI * turns);
                float cosT = (float) Math.cos(TWO_PI * turns);
                // With angle 3600, turns is 0.25, so sin is 1 and cos about 0, and an offset (a,
                // b) lands at (x - b, y + a).
                drawX = xOffsetAmount * cosT + x - yOffsetAmount * sinT;
                drawY = yOffsetAmount * cosT + (xOffsetAmount * sinT + y);
                drawRotation += turns;
            } else {
                drawX = xOffsetAmount + x;
                drawY = yOffsetAmount + y;
            }
            // Final scale is the parent factor times the own scale over 4096: scaleX 8192 under
            // parentScaleX 65536 draws at 2.0.
            SpriteCache.drawTransformed(spriteId, drawX, drawY,
                    flip ? !flipped : flipped,
                    drawRotation, alphaFactor * (opacity / 255.0F),
                    xFactor * scaleX / 4096.0F,
                    yFactor * scaleY / 4096.0F);
        }
    }

    /**
     * Types 5 and 6 count only the value 1 as true; type 7 and unknown types change nothing.
     */
    public final void setParameter(int parameterType, short value) {
        switch (parameterType) {
            case 0:
                spriteId = value;
                break;
            case 1:
                offsetX = value;
                break;
            case 2:
                offsetY = value;
                break;
            case 3:
                // Sets scale and both of scaleX and scaleY; parameters 9 and 10 then override
                // each one alone.
                scale = value & '\uffff';
                scaleY = scale;
                scaleX = scale;
                break;
            case 4:
                // 3600 gives a quarter turn; SongPlayer sends its parameter-4 values already
                // multiplied by 40.
                rotation = value / 14400.0F;
                break;
            case 5:
                flipped = value == 1;
                break;
            case 6:
                visible = value == 1;
                break;
            case 7:
            default:
                break;
            case 8:
                opacity = value;
                break;
            case 9:
                scaleX = value & '\uffff';
                break;
            case 10:
                scaleY = value & '\uffff';
                break;
            case 11:
                rotation = value / 14400.0F;
        }
    }
}
