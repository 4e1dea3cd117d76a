/*
 * Animates a centre-anchored cannon button through a touch-driven state machine held in state.
 * Scale and alpha are kept as 16.16 fixed-point current/target pairs, where 65536 means 1.0. Each
 * update call runs the machine once: setState picks targets, advance moves the current values
 * toward them with PanelDrawer.approach, and isSettled ends each animated phase. Presses and drags
 * queue actions taken from alphas and replace the returned id with one taken from colors. draw
 * reads the same state and current values to choose and scale the images.
 */
package app.ui.widget;

import app.currency.tracking.ActionQueue;
import app.frame.FrameTimer;
import app.render.TextureManager;
import app.ui.draw.PanelDrawer;
import app.ui.screen.TouchTracker;
import app.util.EvtaNex;

public final class CannonSprite extends CountBadge {
   /**
    * Rates for scale (zoomLimit) and alpha (pulseLimit) changes, both 10.0 in 16.16 form; advance
    * multiplies each by the frame-delay term to get the step.
    */
   public static final int zoomLimit;
   public static final int pulseLimit;
   private boolean flipped;
   private int state;
   private int imageA;
   private int imageB;
   private int idleImageA;
   private int idleImageB;
   private int activeImage;
   private boolean armed;
   /**
    * In draw, curScaleX scales the base image and curScaleY scales the overlay, so these are two
    * per-image scales rather than two axes.
    */
   private int curScaleX;
   private int tgtScaleX;
   private int curScaleY;
   private int tgtScaleY;
   private int curAlpha;
   private int tgtAlpha;
   /**
    * Alpha target for states 0 and 1: 0.5 in fixed point, which is 32768.
    */
   private int halfAlpha;

   static {
      zoomLimit = (int)(10.0F * 65536.0F);
      pulseLimit = (int)(10.0F * 65536.0F);
   }

   /**
    * Cannon image constructor. The first three arguments are not used; the cannon always
    * uses its fixed images.
    */
   public CannonSprite(boolean reversed, int overlayImage, int mainImage, boolean flipped, int x, int y) {
      super(x, y, 40, 39);
      this.flipped = flipped;
      // Starts in state 3 with every value at 1.0, so the cannon is idle, opaque and already
      // settled.
      this.state = 3;
      this.imageA = 4659;
      this.imageB = 4660;
      this.idleImageA = 4658;
      this.idleImageB = 4658;
      this.activeImage = 4658;
      this.armed = false;
      this.curScaleX = 65536;
      this.tgtScaleX = 65536;
      this.curScaleY = 65536;
      this.tgtScaleY = 65536;
      this.curAlpha = 65536;
      this.tgtAlpha = 65536;
      this.halfAlpha = (int)(0.5F * 65536.0F);
   }

   private boolean isSettled() {
      return this.curScaleX == this.tgtScaleX && this.curScaleY == this.tgtScaleY && this.curAlpha == this.tgtAlpha;
   }

   /**
    * Advances the fixed-point zoom/fade state proportionally to {@code FrameTimer.getCurrentDelay()}.
    */
   private void advance() {
      // A negative frame delay is clamped to 0, which makes both steps 0; approach ignores a zero
      // step, so nothing moves that frame.
      int delta = EvtaNex.divFixed(Math.max(0, FrameTimer.getCurrentDelay()), 65536000);
      int scaleStep = EvtaNex.mulFixed(zoomLimit, delta);
      int alphaStep = EvtaNex.mulFixed(pulseLimit, delta);
      this.curScaleX = PanelDrawer.approach(this.curScaleX, scaleStep, this.tgtScaleX);
      this.curScaleY = PanelDrawer.approach(this.curScaleY, scaleStep, this.tgtScaleY);
      this.curAlpha = PanelDrawer.approach(this.curAlpha, alphaStep, this.tgtAlpha);
   }

   private void snapToTarget() {
      this.curScaleX = this.tgtScaleX;
      this.curScaleY = this.tgtScaleY;
      this.curAlpha = this.tgtAlpha;
   }

   /**
    * Transitions the FSM to the given state, setting alpha half-transparent (0.5 fixed-point)
    * and scale at 1.5x or 1.0x as appropriate.
    */
   private void setState(int state) {
      // States 1 and 3 snap to their targets at once, while the other states only set targets for
      // advance to reach. Example: setState(4) leaves curScaleX at 65536 and sets tgtScaleX to
      // 98304 (1.5), which is reached over later updates.
      switch(state) {
      case 0:
      case 1:
         this.tgtAlpha = this.halfAlpha;
         this.tgtScaleX = (int)(1.0F * 65536.0F);
         this.tgtScaleY = (int)(1.0F * 65536.0F);
         if (state == 1) {
            this.snapToTarget();
         }
         break;
      case 2:
      case 3:
         this.tgtAlpha = 65536;
         this.tgtScaleX = (int)(1.0F * 65536.0F);
         this.tgtScaleY = (int)(1.0F * 65536.0F);
         if (state == 3) {
            this.snapToTarget();
         }
         break;
      case 4:
         this.tgtAlpha = 65536;
         this.tgtScaleX = (int)(1.5F * 65536.0F);
         this.tgtScaleY = (int)(1.0F * 65536.0F);
         break;
      case 5:
         this.tgtAlpha = 65536;
         this.tgtScaleX = (int)(1.0F * 65536.0F);
         this.tgtScaleY = (int)(1.5F * 65536.0F);
         // Each drag release flips which overlay draw shows.
         this.flipped = !this.flipped;
         break;
      case 6:
         this.tgtAlpha = 0;
         this.tgtScaleX = (int)(1.0F * 65536.0F);
         this.tgtScaleY = (int)(1.5F * 65536.0F);
      // State 6 falls into default's break. State 7 sets no targets and only records the state.
      default:
         break;
      }
      this.state = state;
   }

   /**
    * FSM update: may schedule the widget action at {@code actionSlot} and return the result id at {@code resultSlot}
    * (16777215 means none).
    */
   @Override
public final int update() {
	  int actionSlot = 16777215;
	  int resultSlot = 16777215;
      int result = super.update();
      // The machine runs only while no overlay is active and the base result is 16777214 or
      // 16777215; any other result is returned unchanged.
      if(!TouchTracker.overlayActive && (result == 16777214 || result == 16777215)) {
         switch(this.state) {
         case 0:
            this.advance();
            if(this.isSettled()) {
               this.setState(1);
            }
            break;
         case 1:
            break;
         case 2:
            this.advance();
            if(this.isSettled()) {
               this.setState(3);
            }
         // Case 2 has no break, so the press check also runs on that update, even before the
         // shrink-back has settled.
         case 3:
            // A press on the base image's area fires action slot 0, reports id slot 0, and starts
            // growing the base image to 1.5.
            if(TouchTracker.isPressing() && this.isPressHit(this.idleImageB)) {
               actionSlot = 0;
               resultSlot = 0;
               this.setState(4);
            }
            break;
         case 4:
            this.advance();
            // Slot 2 is fired and reported on every update while the touch lasts. On release, a
            // drag hit moves to state 5 with action slot 1; otherwise the machine goes back to
            // state 2 to shrink.
            if(TouchTracker.isTouching()) {
               actionSlot = 2;
               resultSlot = 2;
            } else if(this.isDragHit(this.idleImageB)) {
               actionSlot = 1;
               this.setState(5);
            } else {
               this.setState(2);
            }
            break;
         case 5:
            this.advance();
            if(this.isSettled()) {
               // Once the overlay has grown, armed selects the fade-out of state 6; otherwise the
               // machine returns to state 2 and reports slot 1.
               if(this.armed) {
                  this.setState(6);
               } else {
                  this.setState(2);
                  resultSlot = 1;
               }
            }
            break;
         case 6:
            this.advance();
            if(this.isSettled()) {
               // No case moves the machine out of state 7.
               this.setState(7);
               resultSlot = 1;
            }
            break;
         default:
            break;
         }
         // An alphas entry of -1 queues nothing, and resultSlot 16777215 keeps the base result.
         if(actionSlot != 16777215 && this.alphas[actionSlot] != -1) {
            ActionQueue.scheduleWithDefault(this.alphas[actionSlot]);
         }
         if(resultSlot != 16777215) {
            result = this.colors[resultSlot];
         }
      }

      return result;
   }

   /**
    * Draw the sprite with the current state's appropriate image and apply zoom/fade.
    */
   @Override
public final void draw() {
      int x = this.getAbsoluteX();
      int y = this.getAbsoluteY();
      // x and y are the centre, so drawing is skipped when the half-size box lies wholly outside
      // the 480 by 320 screen; the badge from CountBadge.draw still runs.
      if((this.getWidth() >> 1) + x >= 0 && x - (this.getWidth() >> 1) < 480 && (this.getHeight() >> 1) + y >= 0 && y - (this.getHeight() >> 1) < 320) {
         int scale = this.getScale();
         // 16711680 is 255 × 65536, and the product is shifted down 16 bits to give the alpha
         // passed to drawSpriteTransformed.
         int alpha = EvtaNex.mulFixed(this.curAlpha, 16711680) >> 16;
         int image;
         // States 0 and 1 use idleImageA and states 5 to 7 use activeImage; all other states, and
         // any -1 entry, fall back to idleImageB.
         if(this.idleImageA != -1 && (this.state == 1 || this.state == 0)) {
            image = this.idleImageA;
         } else if(this.activeImage != -1 && (this.state == 5 || this.state == 6 || this.state == 7)) {
            image = this.activeImage;
         } else {
            image = this.idleImageB;
         }

         if(image != -1) {
            TextureManager.drawSpriteTransformed(image, x, y, false, 0, alpha, EvtaNex.mulFixed(scale, this.curScaleX));
         }

         if(this.imageA != -1 && this.imageB != -1) {
            if(this.flipped) {
               TextureManager.drawSpriteTransformed(this.imageA, x, y, false, 0, alpha, EvtaNex.mulFixed(scale, this.curScaleY));
            } else {
               TextureManager.drawSpriteTransformed(this.imageB, x, y, false, 0, alpha, EvtaNex.mulFixed(scale, this.curScaleY));
            }
         }
      }

      super.draw();
   }

   public final boolean isFlipped() {
	      return this.flipped;
   }
   /**
    * Sets the cannon orientation; on a change, starts the scale-up animation.
    */
   public final void setFlipped(boolean flipped) {
      // New targets are set only on a real change. They move only on updates whose state calls
      // advance, and a later setState replaces them.
      if(this.flipped != flipped) {
         this.tgtAlpha = 65536;
         this.tgtScaleX = (int)(1.0F * 65536.0F);
         this.tgtScaleY = (int)(1.5F * 65536.0F);
         this.flipped = flipped;
      }
   }

   /** See {@link Widget#getLeft()}. */
@Override
   public final int getLeft() {
      // The widget is centre-anchored: with the default width of 40, left is the absolute x minus
      // 20, and CountBadge places its badge from this value.
      return this.getAbsoluteX() - (this.getWidth() >> 1);
   }

   /** See {@link Widget#getTop()}. */
   @Override
   public final int getTop() {
      return this.getAbsoluteY() - (this.getHeight() >> 1);
   }
}
