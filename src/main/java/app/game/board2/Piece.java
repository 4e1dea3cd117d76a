/*
 * Animates one board piece: a stack of two to four sprite segments that tweens toward a target
 * point, fades in, rises while lifted or moving, and turns over from its back before showing its
 * face. PieceSet calls configure once, then update every tick and draw every frame. startWithDelay
 * begins the turn, which update runs as a small state machine. The three sprite fields are static,
 * so the last configure call sets them for every piece.
 */
package app.game.board2;

import app.ease.Interpolator;
import app.ease.PointTween;
import app.economy.ServiceConfig;
import app.font.Effects;
import app.ramp.WavetableReader;
import app.render.tiles.TileCache;

public final class Piece {
   private static int spriteA;
   private static int spriteB;
   private static int spriteC;
   private static int[] spriteSetA = new int[]{536, 538, 537};
   private static int[] spriteSetB = new int[]{532, 530, 528};
   private static int[] spriteSetC = new int[]{531, 529, 527};
   private Interpolator moveTween;
   private Interpolator alphaTween;
   private PointTween offsetMover;
   private boolean lifted;
   private int delayTicks;
   private boolean highlighted;
   private Interpolator returnTween;
   private int state;
   private int[] segmentIds;
   private int layoutId;
   private PointTween pathMover;
   private WavetableReader progressBar;
   private Interpolator highlightTween;

   public static void prepare() {
   }

   public final void update(int ticks) {
      this.moveTween.advance();
      this.alphaTween.advance();
      this.pathMover.advance();
      this.progressBar.advance((long)ticks);
      this.offsetMover.advance();
      this.highlightTween.advance();
      // Lifted pieces count as moving, so they keep the raised offset. Only a still, unlifted
      // piece sinks back to zero.
      if (this.isMoving()) {
         this.offsetMover.setTargets(3, -3);
      } else if (!this.lifted) {
         this.offsetMover.setTargets(0, 0);
      }

      // State 1 waits until the piece reaches its target x and then aims the rotation at 0. State
      // 2 spends the delay ticks first and only then advances the rotation, so this is the only
      // place returnTween moves.
      switch(this.state) {
         case 1:
            if (this.pathMover.getTarget().x == this.pathMover.getValue().x) {
               if (this.returnTween.target != 0) {
                  this.returnTween.setTarget(0);
               }

               this.state = 2;
            }
            break;
         case 2:
            if (this.delayTicks > 0) {
               --this.delayTicks;
            } else {
               this.returnTween.advance();
            }
      }

   }

   public final void moveTo(int x, int y) {
      this.pathMover.setTargets(x, y);
   }

   public final void startWithDelay(int x, int y, int delay) {
      this.moveTo(x, y);
      this.delayTicks = delay;
      this.state = 1;
   }

   /**
    * Passing -1 for both seg2 and seg3 gives two segments, and -1 for seg3 alone gives three;
    * anything else gives four. Each segment count has its own back-side sprite id.
    */
   public final void configure(int delay, int x, int y, int seg0, int seg1, int seg2, int seg3) {
      this.moveTween = new Interpolator(0, 15);
      // Starting at 360 makes a fresh piece show its back at the full factor until state 2 tweens
      // the rotation down to 0.
      this.returnTween = new Interpolator(360, 30);
      this.alphaTween = new Interpolator(0, 8);
      this.pathMover = new PointTween(x, y, 15);
      this.progressBar = new WavetableReader(20);
      this.offsetMover = new PointTween(0, 0, 10);
      this.highlightTween = new Interpolator(0, 15);
      spriteA = spriteSetA[ServiceConfig.mode];
      spriteB = spriteSetB[ServiceConfig.mode];
      spriteC = spriteSetC[ServiceConfig.mode];
      this.delayTicks = delay;
      this.alphaTween.setTarget(255);
      this.lifted = false;
      this.highlighted = false;
      this.state = 0;
      if (seg2 == -1 && seg3 == -1) {
         this.segmentIds = new int[2];
         this.segmentIds[0] = seg0;
         this.segmentIds[1] = seg1;
         this.layoutId = 545;
      } else if (seg3 == -1) {
         this.segmentIds = new int[3];
         this.segmentIds[0] = seg0;
         this.segmentIds[1] = seg1;
         this.segmentIds[2] = seg2;
         this.layoutId = 546;
      } else {
         this.segmentIds = new int[4];
         this.segmentIds[0] = seg0;
         this.segmentIds[1] = seg1;
         this.segmentIds[2] = seg2;
         this.segmentIds[3] = seg3;
         this.layoutId = 547;
      }

   }

   public final void setLifted(boolean value) {
      if (value) {
         this.offsetMover.setTargets(3, -3);
      } else {
         this.offsetMover.setTargets(0, 0);
      }

      this.lifted = value;
   }

   public final boolean isHighlighted() {
      return this.highlighted;
   }

   public final void draw() {
      int shadowX = this.pathMover.getValue().x + this.offsetMover.getValue().x;
      int shadowY = this.pathMover.getValue().y + this.offsetMover.getValue().y;
      int rot = this.returnTween.value;
      int frontFrame;
      int[] layers;
      int shadow;
      // past 180 degrees the back side (single layout sprite) is shown
      if (rot <= 180) {
         // For rot 0, 90 and 180 this gives 65536, 32768 and 0. On the back side, rot 270 and 360
         // give 32768 and 65536, so the factor dips to 0 at the edge-on point.
         shadow = 65536 - rot * 65536 / 180;
         layers = this.segmentIds;
      } else {
         shadow = (rot - 180) * 65536 / 180;
         layers = new int[]{this.layoutId};
      }

      // The base sprite follows the path only, without the lift offset, so lifting shifts the
      // segments by (3, -3) relative to it.
      TileCache.drawBox(spriteA, this.pathMover.getValue().x + 64, this.pathMover.getValue().y, false, 0, this.alphaTween.value, shadow + this.progressBar.value, 65536);
      // Each layer is placed one first-layer height below the previous one.
      frontFrame = Effects.tileHeight(layers[0]);

      for(int i = 0; i < layers.length; ++i) {
         TileCache.drawBox(layers[i], shadowX + 64, shadowY, false, 0, this.alphaTween.value, shadow + this.progressBar.value, 65536);
         shadowY += frontFrame;
      }

   }

   public final void setHighlighted(boolean active) {
      if (active) {
         this.highlightTween.setTarget(255);
      } else {
         this.highlightTween.setTarget(0);
      }

      this.highlighted = active;
   }

   public final boolean isMoving() {
      return this.lifted || this.pathMover.isMoving();
   }
}
