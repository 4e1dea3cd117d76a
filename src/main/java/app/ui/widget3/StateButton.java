/*
 * Pressable button whose update runs a numbered state machine that animates horizontal scale,
 * vertical scale and alpha toward per-state targets, reporting its result through the inherited
 * sprites and colors arrays. draw then renders a base sprite and an overlay at the button's centre
 * using those animated values. A press inside in idle state 3 moves to state 4, which enlarges the
 * base sprite. Releasing inside moves to state 5, which enlarges the overlay, and afterwards the
 * button returns to state 2 or, when flagged, fades out through state 6 and settles in state 7.
 * States 0 and 1 show the start sprite at half alpha.
 */
package app.ui.widget3;

import app.economy.CommandQueue;
import app.font.Effects;
import app.zenrivel.FrameTimer;
import app.mathutil.EvtaNex;
import app.ui.TouchInput;
import app.ui.graphics.FrameUtil;

public final class StateButton extends BadgeWidget {
   /**
    * In the 65536-per-unit scale used by every scale and alpha field, this is 10.0.
    */
   public static final int MAX_SCALE_STEP = (int)(10.0F * 65536.0F);
   public static final int MAX_ALPHA_STEP = (int)(10.0F * 65536.0F);
   private boolean flagged;
   /**
    * Starts at 3, the idle full-alpha state.
    */
   private int state;
   private int overlaySprite;
   private int startSprite;
   private int defaultSprite;
   private int activeSprite;
   private int currentScaleX;
   private int targetScaleX;
   private int currentScaleY;
   private int targetScaleY;
   private int currentAlpha;
   private int targetAlpha;
   private int dimAlpha;

   public StateButton(boolean flagged, int overlaySprite, int startSprite, int defaultSprite, int activeSprite, int x, int y) {
      super(x, y, Effects.getSpriteWidth(defaultSprite), Effects.getSpriteHeight(defaultSprite));
      this.init(false, overlaySprite, startSprite, defaultSprite, activeSprite);
   }

   public StateButton(boolean flagged, int overlaySprite, int x, int y) {
      // Fixed 76x76 button that uses sprite 4658 for the start, default and active images.
      super(x, y, 76, 76);
      this.init(flagged, overlaySprite, 4658, 4658, 4658);
   }

   private void init(boolean flagged, int overlaySprite, int startSprite, int defaultSprite, int activeSprite) {
      this.state = 3;
      this.overlaySprite = overlaySprite;
      this.startSprite = startSprite;
      this.defaultSprite = defaultSprite;
      this.activeSprite = activeSprite;
      this.flagged = flagged;
      this.currentScaleX = 65536;
      this.targetScaleX = 65536;
      this.currentScaleY = 65536;
      this.targetScaleY = 65536;
      this.currentAlpha = 65536;
      this.targetAlpha = 65536;
      this.dimAlpha = (int)(0.5F * 65536.0F);
   }

   private boolean isAtTarget() {
      return this.currentScaleX == this.targetScaleX && this.currentScaleY == this.targetScaleY && this.currentAlpha == this.targetAlpha;
   }

   private void stepAnimation() {
      // Steps scale with the frame-time estimate divided by 65536000 (1000 in this scale), so the
      // animation follows elapsed time; a negative estimate is floored to 0, which holds the
      // values still for that frame.
      int frameFactor = EvtaNex.fixedDiv(Math.max(0, FrameTimer.getEstimate()), 65536000);
      int scaleStep = EvtaNex.fixedMul(MAX_SCALE_STEP, frameFactor);
      int alphaStep = EvtaNex.fixedMul(MAX_ALPHA_STEP, frameFactor);
      this.currentScaleX = FrameUtil.approach(this.currentScaleX, scaleStep, this.targetScaleX);
      this.currentScaleY = FrameUtil.approach(this.currentScaleY, scaleStep, this.targetScaleY);
      this.currentAlpha = FrameUtil.approach(this.currentAlpha, alphaStep, this.targetAlpha);
   }

   private void snapToTarget() {
      this.currentScaleX = this.targetScaleX;
      this.currentScaleY = this.targetScaleY;
      this.currentAlpha = this.targetAlpha;
   }

   /**
    * States 1 and 3 snap the current values at once, while states 0, 2, 4, 5 and 6 leave it to
    * stepAnimation to reach the targets; any other number, such as 7, changes only the state and
    * keeps the previous targets.
    */
   private void setState(int newState) {
      switch(newState) {
      case 0:
      case 1:
         this.targetAlpha = this.dimAlpha;
         this.targetScaleX = (int)(1.0F * 65536.0F);
         this.targetScaleY = (int)(1.0F * 65536.0F);
         if(newState == 1) {
            this.snapToTarget();
         }
         break;
      case 2:
      case 3:
         this.targetAlpha = 65536;
         this.targetScaleX = (int)(1.0F * 65536.0F);
         this.targetScaleY = (int)(1.0F * 65536.0F);
         if(newState == 3) {
            this.snapToTarget();
         }
         break;
      case 4:
         this.targetAlpha = 65536;
         this.targetScaleX = (int)(1.5F * 65536.0F);
         this.targetScaleY = (int)(1.0F * 65536.0F);
         break;
      case 5:
         this.targetAlpha = 65536;
         this.targetScaleX = (int)(1.0F * 65536.0F);
         this.targetScaleY = (int)(1.5F * 65536.0F);
         break;
      case 6:
         this.targetAlpha = 0;
         this.targetScaleX = (int)(1.0F * 65536.0F);
         this.targetScaleY = (int)(1.5F * 65536.0F);
      }

      this.state = newState;
   }

   @Override
   public final int update() {
      // An index of 16777215 means nothing is used.
      int spriteIndex = 2;
      int colorIndex = 1;
      int result = super.update();
      // Unless input is unlocked and the base result is one of these two values, the base result
      // passes through unchanged.
      if(!TouchInput.inputLocked && (result == 16777214 || result == 16777215)) {
         switch(this.state) {
         case 0:
            this.stepAnimation();
            if(this.isAtTarget()) {
               this.setState(1);
               spriteIndex = 16777215;
               colorIndex = 16777215;
            } else {
               colorIndex = 16777215;
               spriteIndex = 16777215;
            }
            break;
         case 1:
            spriteIndex = 16777215;
            colorIndex = 16777215;
            break;
         // There is no break, so case 2 falls into case 3 and a press can be caught on the same
         // frame as the settling step.
         case 2:
            this.stepAnimation();
            if(this.isAtTarget()) {
               this.setState(3);
            }
         case 3:
            // A press inside the default sprite's area releases sprites[0] and returns colors[0].
            if(TouchInput.isPressed() && this.containsCursor(this.defaultSprite)) {
               spriteIndex = 0;
               this.setState(4);
               colorIndex = spriteIndex;
            } else {
               colorIndex = 16777215;
               spriteIndex = 16777215;
            }
            break;
         case 4:
            this.stepAnimation();
            // While the touch is held, colors[2] is returned and, through the default spriteIndex,
            // sprites[2] is released on every frame.
            if(TouchInput.isTouched()) {
               colorIndex = 2;
            } else if(this.containsCursorUp(this.defaultSprite)) {
               this.setState(5);
               spriteIndex = 1;
               colorIndex = 16777215;
            } else {
               this.setState(2);
               colorIndex = 16777215;
               spriteIndex = 16777215;
            }
            break;
         case 5:
            this.stepAnimation();
            if(this.isAtTarget()) {
               // Once the pulse finishes, only colors[1] is reported.
               if(this.flagged) {
                  this.setState(6);
                  colorIndex = 16777215;
                  spriteIndex = 16777215;
               } else {
                  this.setState(2);
                  spriteIndex = 16777215;
               }
            } else {
               colorIndex = 16777215;
               spriteIndex = colorIndex;
            }
            break;
         case 6:
            this.stepAnimation();
            if(this.isAtTarget()) {
               // Alpha has reached 0, and from then on state 7 takes the default branch and
               // reports nothing.
               this.setState(7);
               spriteIndex = 16777215;
            } else {
               colorIndex = 16777215;
               spriteIndex = 16777215;
            }
            break;
         default:
            colorIndex = 16777215;
            spriteIndex = 16777215;
         }

         if(spriteIndex != 16777215 && this.sprites[spriteIndex] != -1) {
            CommandQueue.releaseSlot(this.sprites[spriteIndex]);
         }

         if(colorIndex != 16777215) {
            result = this.colors[colorIndex];
         }
      }

      return result;
   }

   @Override
   public final void draw() {
      int x = this.getScreenX();
      int y = this.getScreenY();
      // Drawing is skipped when the box of half-size around the centre lies wholly outside the
      // 1280x752 screen, but the base draw still runs.
      if((this.getWidth() >> 1) + x >= 0 && x - (this.getWidth() >> 1) < 1280 && (this.getHeight() >> 1) + y >= 0 && y - (this.getHeight() >> 1) < 752) {
         int scale = this.getScale();
         // 16711680 is 255 in the 65536-per-unit scale, so alpha 1.0 maps to 255 and the 0.5 dim
         // alpha to about 127.
         int alpha = EvtaNex.fixedMul(this.currentAlpha, 16711680) >> 16;
         int sprite;
         if(this.startSprite != -1 && (this.state == 1 || this.state == 0)) {
            sprite = this.startSprite;
         } else if(this.activeSprite != -1 && (this.state == 5 || this.state == 6 || this.state == 7)) {
            sprite = this.activeSprite;
         } else {
            sprite = this.defaultSprite;
         }

         if(sprite != -1) {
            // The base sprite uses currentScaleX and the overlay uses currentScaleY, so state 4
            // enlarges only the base and state 5 only the overlay.
            Effects.drawSpriteScaled(sprite, x, y, false, 0, alpha, EvtaNex.fixedMul(scale, this.currentScaleX));
         }

         if(this.overlaySprite != -1) {
            Effects.drawSpriteScaled(this.overlaySprite, x, y, false, 0, alpha, EvtaNex.fixedMul(scale, this.currentScaleY));
         }
      }

      super.draw();
   }

   @Override
   public final int getLeftEdge() {
      // The screen position is the centre, so half the width is subtracted here.
      return this.getScreenX() - (this.getWidth() >> 1);
   }

   @Override
   public final int getTopEdge() {
      return this.getScreenY() - (this.getHeight() >> 1);
   }
}
