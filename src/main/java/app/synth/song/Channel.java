/*
 * Holds one sprite's drawing state (sprite id, offset, size, flip, visibility, opacity, rotation),
 * set one field at a time through setParam and drawn by render relative to a parent position.
 * render converts the incoming fixed-point angle, alpha and scales, mirrors the offset when
 * flipped, rotates it around the parent point and hands the combined values to FogGrid.drawScaled.
 * The constructor applies the same defaults as reset.
 */
package app.synth.song;

import game.fog.FogGrid;

public final class Channel {
    private short spriteId;
    private short offsetX;
    private short offsetY;
    private int sizeBase;
    private int sizeX;
    private int sizeY;
    private boolean flipped;
    private boolean enabled;
    private short opacity;
    private float rotation;
    private static float TWO_PI= 6.28319F;

    public final void render(float x, float y, boolean flip, float angle, float alpha, float scaleX, float scaleY) {
        if (!this.enabled) return;
        // Angles are in turns at 14400 units per full circle, so 3600 is a quarter turn; alpha and
        // scales are fixed point with 65536 meaning 1.0.
        angle/= 14400.0F;
        alpha/= 65536.0F;
        scaleX/= 65536.0F;
        scaleY/= 65536.0F;
        float dx= ((flip) ? -this.offsetX : this.offsetX) * scaleX * UNIT_SCALE;
        float dy= this.offsetY * scaleY * UNIT_SCALE;
        float t;
        // flip mirrors the x offset, the rotation (1 - rotation) and the flipped flag together.
        if (!flip)
            t= this.rotation;
        else {
            t= 1.0F - this.rotation;
        }
        // Rotates the offset around (x, y) and adds the angle to the rotation.
        if (angle != 0) {
            float sin= (float)Math.sin(TWO_PI * angle);
            float cos= (float)Math.cos(TWO_PI * angle);
            // Standard 2D rotation of the offset, then moved to (x, y); for angle 0.25 an offset
            // (dx, 0) lands at (x, y + dx).
            float rotatedX= dx * cos + x - dy * sin;
            float rotatedY= dy * cos + (dx * sin + y);
            x= rotatedX;
            y= rotatedY;
            t+= angle;
        } else {
            x+= dx;
            y+= dy;
        }
        // Sizes use 4096 as 1.0 and opacity 255 as fully opaque, so size 8192 at scale 1.0 draws
        // at double size; the flag passed is flip XOR flipped.
        FogGrid.drawScaled(this.spriteId, x, y, (!flip) ? this.flipped : !this.flipped, t, alpha * (this.opacity / 255.0F), scaleX * this.sizeX / 4096.0F, scaleY * this.sizeY / 4096.0F);
    }

    public final void setParam(int field, short val) {
        switch (field) {
        case 0:
            spriteId= val;
            break;
        default:
            break;
        case 1:
            offsetX= val;
            break;
        case 2:
            offsetY= val;
            break;
        case 3:
            // The mask reads the short as unsigned, so a stored -16384 becomes 49152, a 12x scale.
            sizeX= sizeY= sizeBase= val & 0xFFFF;
            break;
        case 5:
            flipped= (val == 1);
            break;
        case 6:
            enabled= (val == 1);
            break;
        case 8:
            opacity= val;
            break;
        case 9:
            sizeX= val & 0xFFFF;
            break;
        case 10:
            sizeY= val & 0xFFFF;
            break;
        case 4:
        case 11:
            // Both fields share rotation, in 1/14400 units. Unlisted fields are ignored.
            rotation= val / 14400.0F;
            break;
        }
    }

    /**
     * Defaults are size 0x1000 (scale 1.0), full opacity, no rotation, enabled.
     */
    public final void reset() {
        this.spriteId= 0;
        this.offsetX= 0;
        this.offsetY= 0;
        this.sizeX= this.sizeY= this.sizeBase= 0x1000;
        this.rotation= 0;
        this.flipped= false;
        this.enabled= true;
        this.opacity= 0xFF;
    }

    public Channel() {
        this.reset();
    }

    public static float UNIT_SCALE= 0.0122070312F;
}
