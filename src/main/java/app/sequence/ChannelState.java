/*
 * Holds one channel's sprite, offsets, per-axis scale, rotation, flip, visibility and opacity.
 * EventSequencer writes these through setParam, and render combines them with a parent position,
 * rotation, alpha and scale into a single TileCache.drawScaled call. reset restores the defaults
 * and is also run by the constructor, so a fresh object draws sprite 0 at the parent position,
 * fully opaque, at parent scale.
 */
package app.sequence;

import app.render.tiles.TileCache;

/**
 * Per-channel drawing state, set by parameter number.
 */
public final class ChannelState {
    /**
     * Multiplies a rotation in turns to get radians for Math.sin and Math.cos.
     */
    private static float TWO_PI = 6.28319F;
    /**
     * Public and mutable, so changing it rescales the offsets of every channel.
     */
    public static float unitScale = 0.012207031F;
    private int defaultScale;
    private int scaleX;
    private int scaleY;
    private float phase;
    private short spriteId;
    private short offsetX;
    private short offsetY;
    private boolean flipX;
    private boolean enabled;
    private short opacity;

    public ChannelState() {
       this.reset();
    }

    public final void reset() {
       this.spriteId = 0;
       this.offsetX = 0;
       this.offsetY = 0;
       // 4096 stands for a scale of 1.0: render divides scaleX and scaleY by 4096, so 8192 draws
       // at twice the parent scale.
       this.defaultScale = 4096;
       this.scaleX = this.defaultScale;
       this.scaleY = this.defaultScale;
       this.phase = 0.0F;
       this.flipX = false;
       this.enabled = true;
       this.opacity = 255;
    }

    public final void render(float baseX, float baseY, boolean flip, float rawPhase, float rawAlpha, float rawScaleX, float rawScaleY) {
       if (this.enabled) {
          // Angles are in units of 1/14400 of a turn, while alpha and the scales are 16.16 fixed
          // point; for example rawScaleX 32768 gives sx 0.5 and rawPhase 3600 gives a quarter
          // turn.
          float angle = (float)rawPhase / 14400.0F;
          float alpha = (float)rawAlpha / 65536.0F;
          float sx = (float)rawScaleX / 65536.0F;
          float sy = (float)rawScaleY / 65536.0F;
          // Flipping negates only the x offset, mirroring the child about the parent origin; the y
          // offset is kept as is.
          float dx = (!flip ? (float)this.offsetX : (float)(-this.offsetX)) * sx * unitScale;
          float yScaled = (float)this.offsetY * sy;
          float dy = (float)unitScale * yScaled;
          float rot;
          if (!flip) {
             rot = this.phase;
          } else {
             // Phase is a fraction of a turn, so 1 - phase mirrors the child's own rotation to
             // match the flipped offset.
             rot = 1.0F - this.phase;
          }

          float x;
          float y;
          // The offset is rotated by the parent angle before adding the base point, and the angle
          // is added to rot so the child turns with its parent; a zero angle skips the
          // trigonometry.
          if (angle != 0.0F) {
             float sin = (float)Math.sin((double)(TWO_PI * angle));
             float cos = (float)Math.cos((double)(TWO_PI * angle));
             x = dx * cos + baseX - dy * sin;
             y = dy * cos + (dx * sin + baseY);
             rot += angle;
          } else {
             x = dx + baseX;
             y = dy + baseY;
          }

          // The parent flip toggles the channel's own flipX, opacity 0-255 scales the parent
          // alpha, and each axis scale is the parent scale times the channel scale over 4096.
          TileCache.drawScaled((short)this.spriteId, x, y, flip ? !this.flipX : this.flipX, rot, alpha * (this.opacity / 255.0F), sx * (float)this.scaleX / 4096.0F, sy * (float)this.scaleY / 4096.0F);
       }
    }

    /**
     * Parameter 3 sets both axes at once, so a later 9 or 10 overrides just one axis; 4 and 11
     * both set phase; 7 and any unlisted number change nothing here.
     */
    public final void setParam(int param, short value) {
		boolean on = true;
       switch (param) {
          case 0:
             this.spriteId = value;
             break;
          case 1:
             this.offsetX = value;
             break;
          case 2:
             this.offsetY = value;
             break;
          case 3:
             // The mask reads the short as unsigned, so a stored -1 becomes 65535, about 16 times
             // unit scale, instead of a negative scale.
             this.defaultScale = value & '\uffff';
             this.scaleX = this.defaultScale;
             this.scaleY = this.defaultScale;
             break;
          case 4:
             // 14400 units make one turn, so 3600 gives a phase of 0.25.
             this.phase = (float)value / 14400.0F;
             break;
          case 5:
             // Only exactly 1 sets the flag; every other value clears it.
             this.flipX = value == 1 ? on : false;
             break;
          case 6:
             this.enabled = value == 1 ? on : false;
             break;
          default:
             break;
          case 8:
             // Stored raw; render divides it by 255, so 128 draws at about half the parent alpha.
             this.opacity = value;
             break;
          case 9:
             this.scaleX = value & '\uffff';
             break;
          case 10:
             this.scaleY = value & '\uffff';
             break;
          case 11:
             this.phase = (float)value / 14400.0F;
       }

    }

}
