package app.synth.song;

import game.fog.FogGrid;

public final class Channel {
    private short xOffset;
    private short xSpeed;
    private short ySpeed;
    private int sizeBase;
    private int sizeX;
    private int sizeY;
    private boolean flipX;
    private boolean enabled;
    private short alpha;
    private float phase;
    private static float TWO_PI= 6.28319F;

    public final void render(float x, float y, boolean flipY, float angle, float alpha1, float scaleX, float scaleY) {
        if (!this.enabled) return;
        // Angle arrives in 1/14400 of a turn. Alpha and the scales use 65536 as 1.0.
        angle/= 14400.0F;
        alpha1/= 65536.0F;
        scaleX/= 65536.0F;
        scaleY/= 65536.0F;
        float dx= ((flipY) ? -this.xSpeed : this.xSpeed) * scaleX * UNIT_SCALE;
        float dy= this.ySpeed * scaleY * UNIT_SCALE;
        float t;
        // flipY mirrors the x offset, the phase (1 - phase) and the flipX flag together.
        if (!flipY)
            t= this.phase;
        else {
            t= 1.0F - this.phase;
        }
        // Rotates the offset around (x, y) and adds the angle to the phase.
        if (angle != 0) {
            float sin= (float)Math.sin(TWO_PI * angle);
            float cos= (float)Math.cos(TWO_PI * angle);
            float rotatedX= dx * cos + x - dy * sin;
            float rotatedY= dy * cos + (dx * sin + y);
            x= rotatedX;
            y= rotatedY;
            t+= angle;
        } else {
            x+= dx;
            y+= dy;
        }
        FogGrid.drawScaled(this.xOffset, x, y, (!flipY) ? this.flipX : !this.flipX, t, alpha1 * (this.alpha / 255.0F), scaleX * this.sizeX / 4096.0F, scaleY * this.sizeY / 4096.0F);
    }

    public final void setParam(int field, short val) {
        switch (field) {
        case 0:
            xOffset= val;
            break;
        default:
            break;
        case 1:
            xSpeed= val;
            break;
        case 2:
            ySpeed= val;
            break;
        case 3:
            // Sizes are unsigned, with 0x1000 as scale 1.0 because render divides by 4096.
            sizeX= sizeY= sizeBase= val & 0xFFFF;
            break;
        case 5:
            flipX= (val == 1);
            break;
        case 6:
            enabled= (val == 1);
            break;
        case 8:
            alpha= val;
            break;
        case 9:
            sizeX= val & 0xFFFF;
            break;
        case 10:
            sizeY= val & 0xFFFF;
            break;
        case 4:
        case 11:
            // Both fields share phase, in 1/14400 units. Unlisted fields are ignored.
            phase= val / 14400.0F;
            break;
        }
    }

    public final void reset() {
        this.xOffset= 0;
        this.xSpeed= 0;
        this.ySpeed= 0;
        this.sizeX= this.sizeY= this.sizeBase= 0x1000;
        this.phase= 0;
        this.flipX= false;
        this.enabled= true;
        this.alpha= 0xFF;
    }

    public Channel() {
        this.reset();
    }

    public static float UNIT_SCALE= 0.0122070312F;
}
