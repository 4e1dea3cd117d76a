/*
 * On/off button that uses the same press state machine as StateButton. update steps scale and
 * alpha toward per-state targets and reports through the inherited sprites and colors arrays. draw
 * renders a base sprite plus an on or off overlay chosen by toggledOn. Committing a press by
 * entering state 5 flips toggledOn as the overlay's pulse starts, and after the pulse the button
 * goes back to idle, or fades out when queued is set. setToggled changes the value from code and
 * sets the same pulse targets without changing state.
 */
package app.ui.widget3;

import app.economy.CommandQueue;
import app.font.Effects;
import app.zenrivel.FrameTimer;
import app.mathutil.EvtaNex;
import app.ui.TouchInput;
import app.ui.graphics.FrameUtil;

public final class ToggleButton extends BadgeWidget {
   public static final int MAX_SCALE_STEP = (int)(10.0F * 65536.0F);
   public static final int MAX_ALPHA_STEP = (int)(10.0F * 65536.0F);
   /**
    * Chooses between overlay sprites 4659 and 4660 in draw and is returned by isToggled.
    */
   private boolean toggledOn;
   private int state;
   private int toggledOnSprite;
   private int toggledOffSprite;
   private int startSprite;
   private int defaultSprite;
   private int activeSprite;
   private boolean queued;
   private int currentScaleX;
   private int targetScaleX;
   private int currentScaleY;
   private int targetScaleY;
   private int currentAlpha;
   private int targetAlpha;
   /**
    * 0.5 in the 65536-per-unit scale, used as the alpha target for states 0 and 1.
    */
   private int dimAlpha;

   public ToggleButton(boolean flag, int first, int second, boolean toggledOn, int x, int y) {
      super(x, y, 76, 76);
      this.toggledOn = toggledOn;
      this.state = 3;
      this.toggledOnSprite = 4659;
      this.toggledOffSprite = 4660;
      this.startSprite = 4658;
      this.defaultSprite = 4658;
      this.activeSprite = 4658;
      this.queued = false;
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
      // Step size grows with the frame-time estimate over 65536000 (1000 in this scale); a
      // negative estimate is floored to 0, which leaves the values unchanged.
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
    * States 1 and 3 snap the current values to the targets at once, while states 0, 2, 4, 5 and 6
    * approach them through stepAnimation.
    */
   private void setState(int newState) {
      boolean off = false;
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
         // Ends up as the negation of toggledOn, so each entry into state 5 flips the value once.
         boolean toggled = off;
         if(!this.toggledOn) {
            toggled = true;
         }

         this.toggledOn = toggled;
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
         // There is no break, so case 2 falls into case 3 and a press is checked on the same frame
         // as the settling step.
         case 2:
            this.stepAnimation();
            if(this.isAtTarget()) {
               this.setState(3);
            }
         case 3:
            // A press inside the default sprite releases sprites[0] and returns colors[0].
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
            // While the touch is held, colors[2] is returned and sprites[2] is released on each
            // frame through the default spriteIndex.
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
               // After the pulse, queued decides between fading out (state 6) and returning to
               // idle with colors[1] as the result.
               if(this.queued) {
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
      if((this.getWidth() >> 1) + x >= 0 && x - (this.getWidth() >> 1) < 1280 && (this.getHeight() >> 1) + y >= 0 && y - (this.getHeight() >> 1) < 752) {
         int scale = this.getScale();
         // 16711680 is 255 in this scale, so full alpha maps to 255.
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
            Effects.drawSpriteScaled(sprite, x, y, false, 0, alpha, EvtaNex.fixedMul(scale, this.currentScaleX));
         }

         // An overlay is drawn only when both ids are set, and it uses currentScaleY, so the
         // state-5 pulse stretches the on/off icon but not the base.
         if(this.toggledOnSprite != -1 && this.toggledOffSprite != -1) {
            if(this.toggledOn) {
               Effects.drawSpriteScaled(this.toggledOnSprite, x, y, false, 0, alpha, EvtaNex.fixedMul(scale, this.currentScaleY));
            } else {
               Effects.drawSpriteScaled(this.toggledOffSprite, x, y, false, 0, alpha, EvtaNex.fixedMul(scale, this.currentScaleY));
            }
         }
      }

      super.draw();
   }

   public final boolean isToggled() {
      return this.toggledOn;
   }

   /**
    * Does nothing when the value is unchanged; otherwise it sets the state-5 targets but keeps the
    * current state, so the values move toward them only in states whose update calls
    * stepAnimation.
    */
   public final void setToggled(boolean toggledOn) {
      if(this.toggledOn != toggledOn) {
         this.targetAlpha = 65536;
         this.targetScaleX = (int)(1.0F * 65536.0F);
         this.targetScaleY = (int)(1.5F * 65536.0F);
         this.toggledOn = toggledOn;
      }

   }

   @Override
   public final int getLeftEdge() {
      // The position is the centre, so half the width is subtracted.
      return this.getScreenX() - (this.getWidth() >> 1);
   }

   @Override
   public final int getTopEdge() {
      return this.getScreenY() - (this.getHeight() >> 1);
   }
}
