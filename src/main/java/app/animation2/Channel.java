/*
 * Holds one animated sprite's drawable state; Timeline writes it through setAttribute's numeric
 * codes and reads the fields directly when drawing.
 */
package app.animation2;

public final class Channel {
  int scaleX;
  short spriteId;
  boolean flipped;
  int scaleY;
  short posX;
  boolean visible;
  private int baseScale;
  short posY;
  short rotation;
  short alpha;

  public Channel() {
    this.reset();
  }

  public final void reset() {
    this.spriteId = 0;
    this.posX = 0;
    this.posY = 0;
    // Scales use 4096 as the neutral value.
    this.baseScale = 4096;
    this.scaleX = this.baseScale;
    this.scaleY = this.baseScale;
    this.rotation = 0;
    this.flipped = false;
    this.visible = true;
    this.alpha = 255;
  }

  public final void setAttribute(int attr, short value) {
    switch(attr) {
      case 0:
        this.spriteId = value;
        return;
      case 1:
        this.posX = value;
        return;
      case 2:
        this.posY = value;
        return;
      case 3:
        // Attribute 3 sets both axes from the short read as unsigned and quartered, so 16384
        // becomes 4096; codes 9 and 10 do the same for one axis each.
        this.baseScale = value & '\uffff';
        this.baseScale = this.baseScale * 1 / 4;
        this.scaleX = this.baseScale;
        this.scaleY = this.baseScale;
        return;
      case 4:
        // Angles outside 0..359 wrap, for example -90 gives (36000 - 90) % 360 = 270.
        this.rotation = value < 360 && value >= 0 ? value : (short)((36000 + value) % 360);
        return;
      case 5:
        this.flipped = value == 1;
        return;
      case 6:
        this.visible = value == 1;
        return;
      case 7:
      default:
        return;
      case 8:
        this.alpha = value;
        return;
      case 9:
        this.scaleX = value & '\uffff';
        this.scaleX = this.scaleX * 1 / 4;
        return;
      case 10:
        this.scaleY = value & '\uffff';
        this.scaleY = this.scaleY * 1 / 4;
    }
  }
}
