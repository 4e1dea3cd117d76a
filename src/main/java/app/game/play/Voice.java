package app.game.play;

/**
 * Holds state that Timeline commands set through parameter ids 0 to 10.
 */
public final class Voice {
   short mode;
   short pan;
   short detune;
   private int baseRate;
   int levelA;
   int levelB;
   short angle;
   boolean looping;
   boolean active;
   short priority;

   public Voice() {
      this.reset();
   }

   public final void reset() {
      this.mode = 0;
      this.pan = 0;
      this.detune = 0;
      this.baseRate = 4096;
      this.levelA = this.baseRate;
      this.levelB = this.baseRate;
      this.angle = 0;
      this.looping = false;
      this.active = true;
      this.priority = 255;
   }

   public final void setParameter(int id, short value) {
      switch(id) {
      case 0:
         this.mode = value;
         break;
      case 1:
         this.pan = value;
         break;
      case 2:
         this.detune = value;
         break;
      // Values arrive unsigned and are stored at two thirds, so 6144 becomes 4096, the reset
      // value. Id 3 sets both axes.
      case 3:
         this.baseRate = value & '\uffff';
         this.baseRate = this.baseRate * 2 / 3;
         this.levelA = this.baseRate;
         this.levelB = this.baseRate;
         break;
      case 4:
         // Wraps any short into 0..359: -90 becomes 270 and 450 becomes 90. Adding 36000 keeps the
         // sum non-negative for every short.
         this.angle = (short)(value < 360 && value >= 0?value:(36000 + value) % 360);
         break;
      case 5:
         this.looping = value == 1;
         break;
      case 6:
         this.active = value == 1;
         break;
      // Id 7 reorders voices inside Timeline and changes nothing here.
      case 7:
      default:
         break;
      case 8:
         this.priority = value;
         break;
      case 9:
         this.levelA = value & '\uffff';
         this.levelA = this.levelA * 2 / 3;
         break;
      case 10:
         this.levelB = value & '\uffff';
         this.levelB = this.levelB * 2 / 3;
      }

   }
}
