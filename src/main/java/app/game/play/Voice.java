/*
 * Holds one animated sprite's drawing state, which Timeline sets through numbered parameters and
 * reads when rendering. reset restores scale 4096, visible and priority 255.
 */
package app.game.play;

public final class Voice {
   short spriteId;
   short offsetX;
   short offsetY;
   private int baseScale;
   int scaleX;
   int scaleY;
   short angle;
   boolean flipX;
   boolean visible;
   short priority;

   public Voice() {
      this.reset();
   }

   public final void reset() {
      this.spriteId = 0;
      this.offsetX = 0;
      this.offsetY = 0;
      this.baseScale = 4096;
      this.scaleX = this.baseScale;
      this.scaleY = this.baseScale;
      this.angle = 0;
      this.flipX = false;
      this.visible = true;
      this.priority = 255;
   }

   public final void setParameter(int id, short value) {
      switch(id) {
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
         // Scale values are unsigned 16-bit and stored at two thirds: 6144 becomes 4096, the reset
         // default.
         this.baseScale = value & '\uffff';
         this.baseScale = this.baseScale * 2 / 3;
         this.scaleX = this.baseScale;
         this.scaleY = this.baseScale;
         break;
      case 4:
         // Out-of-range angles wrap into 0 to 359. -90 gives 35910 % 360 = 270, and 400 gives 40.
         // Any short stays positive after 36000 is added.
         this.angle = (short)(value < 360 && value >= 0?value:(36000 + value) % 360);
         break;
      case 5:
         // Only exactly 1 sets the flag; any other value clears it, and the same holds for
         // visible.
         this.flipX = value == 1;
         break;
      case 6:
         this.visible = value == 1;
         break;
      // Id 7 is ignored here, because Timeline handles it as a draw-order move.
      case 7:
      default:
         break;
      case 8:
         this.priority = value;
         break;
      case 9:
         this.scaleX = value & '\uffff';
         this.scaleX = this.scaleX * 2 / 3;
         break;
      case 10:
         this.scaleY = value & '\uffff';
         this.scaleY = this.scaleY * 2 / 3;
      }

   }
}
