/*
 * Models one cook on a cafe floor, built from a timed job record: an animated body sprite at the
 * floor and kind slot point, with three payment icons stacked above it, one for each payment field
 * of the cook table row. update only does work while the body overlaps the clip rectangle that
 * draw last computed from the camera, so draw feeds update. After the elapsed-seconds clock passes
 * readyTime, each currency with a positive payment fades its icon in. interact enqueues a cookPay
 * request, shows a floating label for the first positive currency, hides the icons and moves
 * readyTime forward by the table's cookTime. The body sometimes plays a random non-idle frame set
 * and returns to set 0 when that set finishes.
 */
package app.game.battle;

import app.anim.curve.EasedValue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.game.world.view.HudLayout;
import app.geom.Rect2;
import app.geometry.Point;
import app.ellatec.soap.TimedItemRecord;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.sprite.AnimationClip;
import app.sprite.SpriteAnimator;
import synth.envelope.EnvelopeGenerator;

public final class CookStation {
   /**
    * Static and shared by all stations; every constructor sets it to 80, and draw widens the clip
    * rectangle by it on each side.
    */
   private static int margin;
   /**
    * Fixed-point factor over 65536: halved into baseX and used for the icon lift, e.g. 256 * 55705
    * / 65536 = 217 units above the anchor.
    */
   private static int offsetScale = 55705;
   /**
    * Halved once per process, on the first construction, when ServiceConfig.pendingSync is set
    * then; 128 gives a lift of 108 instead of 217.
    */
   private static int tileWidth = 256;
   private static int tileHeight = 64;
   /**
    * One row per cook id, four frame sets per row: set 0 is idle, and update picks the others at
    * random.
    */
   public static short[][] spriteIds = new short[][]{{15544, 15545, 15546, 15547}, {15557, 15558, 15559, 15560}, {15561, 15562, 15563, 15564}, {15549, 15550, 15551, 15552}, {15565, 15567, 15566, 15568}, {16271, 16272, 16273, 16274}, {15553, 15554, 15555, 15556}, {15569, 15571, 15570, 15572}, {16275, 16276, 16277, 16278}, {15573, 15574, 15575, 15576}};
   /**
    * Indexed by cook id and passed as the body's target size and origin, with waitTimes as the
    * second value.
    */
   private static int[] cookTimes = new int[]{96, 96, 96, 96, 96, 96, 96, 96, 96, 96};
   private static int[] waitTimes = new int[]{160, 160, 160, 160, 160, 160, 160, 160, 160, 160};
   private static int[] minimumCosts = new int[]{60, 50, 50, 50, 50, 50, 50, 50, 50, 50};
   private static int[] maximumCosts = new int[]{80, 80, 80, 80, 80, 80, 80, 80, 80, 80};
   /**
    * Guards the one-time tile halving in the constructor.
    */
   private static boolean initialized = false;
   /**
    * Base scales of the cook, payment and cost icons; update adds the timer's current level to
    * each.
    */
   private int baseX;
   private int scaleX;
   private int scaleY;
   private Rect2 clipRect;
   private Point viewport;
   private int floor;
   private short kind;
   private Point position;
   private int slot;
   /**
    * In the same seconds as CurrencyTracker.getElapsedSeconds; canPay compares against it, and
    * interact and draw derive values from it.
    */
   private long readyTime;
   private boolean active;
   private boolean hidden;
   private AnimatedActor bodySprite;
   private AnimatedActor paymentSprite;
   private SpriteAnimator cookSprite;
   private AnimatedActor costSprite;
   /**
    * Each gauge eases toward 255 or 0 and drives the alpha or opacity of one icon: heat for
    * cookSprite, fry for paymentSprite, bake for costSprite.
    */
   private EasedValue heatGauge;
   private EasedValue fryGauge;
   private EasedValue bakeGauge;
   private EnvelopeGenerator timer;
   /**
    * Camera from the last draw that reached the body; interact subtracts it to turn icon world
    * positions into screen positions for labels.
    */
   private Point cameraOffset;
   /**
    * Set once at least one icon has been faded in for an available payment; cleared, with all
    * gauges sent to 0, when canPay turns false.
    */
   private boolean paid;

   /**
    * cookingJob.cookId indexes spriteIds, cookTimes and waitTimes, so it must lie in 0..9.
    */
   public CookStation(TimedItemRecord cookingJob, int x, int y, boolean hidden) {
      this.baseX = offsetScale / 2;
      this.scaleX = 65536;
      this.scaleY = 65536;
      if(!initialized) {
         initialized = true;
         if(ServiceConfig.pendingSync) {
            tileWidth /= 2;
            tileHeight /= 2;
         }
      }

      margin = 80;
      this.clipRect = new Rect2();
      this.viewport = new Point(x, y);
      this.floor = cookingJob.floorNr;
      this.kind = cookingJob.buildingId;
      this.position = HudLayout.getSlotPoint(this.floor, this.kind);
      this.slot = cookingJob.cookId;
      this.readyTime = cookingJob.timestamp;
      this.active = false;
      this.hidden = hidden;
      this.bodySprite = new AnimatedActor(spriteIds[this.slot]);
      this.bodySprite.switchFrameSet(0);
      // A random start frame keeps stations from animating in step with each other.
      this.bodySprite.setFrameIndex(MersenneTwister.nextRange(0, 1000));
      this.bodySprite.setTarget(cookTimes[cookingJob.cookId], waitTimes[cookingJob.cookId]);
      // Origin at bottom centre: with 96 and 160 it is (48, 160), so the anchor marks the cook's
      // feet.
      this.bodySprite.setOrigin(cookTimes[cookingJob.cookId] / 2, waitTimes[cookingJob.cookId]);
      this.bodySprite.setScale(58982);
      this.paymentSprite = new AnimatedActor((short)12913);
      this.paymentSprite.setScale(this.scaleX);
      this.cookSprite = new SpriteAnimator(new AnimationClip(2685, 6, 12, true), false);
      this.cookSprite.scale = this.baseX;
      this.costSprite = new AnimatedActor((short)12912);
      this.costSprite.setScale(this.scaleY);
      this.heatGauge = new EasedValue(0, 30);
      this.fryGauge = new EasedValue(0, 30);
      this.bakeGauge = new EasedValue(0, 30);
      this.timer = new EnvelopeGenerator(10);
      this.cameraOffset = new Point();
      this.paid = false;
      // World anchor is the slot point shifted by the viewport position given to the constructor.
      Point anchor = HudLayout.getSlotPoint(this.floor, this.kind);
      anchor.add(this.viewport);
      this.bodySprite.setWorldPos(anchor);
      this.cookSprite.moveTo(anchor.x, anchor.y - tileWidth * offsetScale / 65536);
      this.paymentSprite.setWorldPos(anchor.x, anchor.y - tileWidth * offsetScale / 65536);
      this.costSprite.setWorldPos(anchor.x, anchor.y - tileWidth * offsetScale / 65536);
   }

   /**
    * Returns true only if the slot has a row in the cook table, the clock is strictly past
    * readyTime, and at least one of the three payments is positive; a missing row gives false, not
    * an exception.
    */
   private boolean canPay() {
      boolean result = false;
      if(ServiceConfig.dataSet.cafeCookTable.length > this.slot) {
         int costE = ServiceConfig.dataSet.cafeCookTable[this.slot].crownPayment;
         int costF = ServiceConfig.dataSet.cafeCookTable[this.slot].rubyPayment;
         int costG = ServiceConfig.dataSet.cafeCookTable[this.slot].sapphirePayment;
         if(CurrencyTracker.getElapsedSeconds() > this.readyTime && (costE > 0 || costF > 0 || costG > 0)) {
            result = true;
         }
      }

      return result;
   }

   public final int getFloor() {
      return this.floor;
   }

   public final short getKind() {
      return this.kind;
   }

   /**
    * All work, including payment checks, is skipped while the body is outside the clip rectangle,
    * so off-screen stations stay frozen.
    */
   public final void update(int delta) {
      if(this.bodySprite.intersects(this.clipRect)) {
         this.bodySprite.advance(delta);
         this.timer.advance((long)delta);
         this.heatGauge.step();
         this.fryGauge.step();
         this.bakeGauge.step();
         this.cookSprite.alpha = this.heatGauge.value;
         this.paymentSprite.opacity = this.fryGauge.value;
         this.costSprite.opacity = this.bakeGauge.value;
         // pulse the payment icons with the timer's output
         this.cookSprite.scale = this.baseX + this.timer.currentLevel;
         this.paymentSprite.setScale(this.scaleX + this.timer.currentLevel);
         this.costSprite.setScale(this.scaleY + this.timer.currentLevel);
         this.cookSprite.tick(delta);
         this.paymentSprite.advance(delta);
         this.costSprite.advance(delta);
         if(!this.paid) {
            // The three checks are independent, so every currency with a positive payment shows
            // its own icon.
            if(this.canPay()) {
               if(ServiceConfig.dataSet.cafeCookTable[this.slot].crownPayment > 0) {
                  this.paid = true;
                  this.heatGauge.setTarget(255);
                  this.cookSprite.visible = true;
               }

               if(ServiceConfig.dataSet.cafeCookTable[this.slot].rubyPayment > 0) {
                  this.paid = true;
                  this.fryGauge.setTarget(255);
                  this.paymentSprite.visible = true;
               }

               if(ServiceConfig.dataSet.cafeCookTable[this.slot].sapphirePayment > 0) {
                  this.paid = true;
                  this.bakeGauge.setTarget(255);
                  this.costSprite.visible = true;
               }
            }
         } else if(!this.canPay()) {
            this.paid = false;
            this.heatGauge.setTarget(0);
            this.fryGauge.setTarget(0);
            this.bakeGauge.setTarget(0);
         }

         // From the idle set, when nextRange(0, 250) returns 0, a non-idle set is chosen with
         // nextRange(1, length - 1).
         if(this.bodySprite.frameSetIndex == 0 && MersenneTwister.nextRange(0, 250) == 0) {
            this.bodySprite.switchFrameSet(MersenneTwister.nextRange(1, spriteIds[this.slot].length - 1));
         }

         if(this.bodySprite.frameSetIndex != 0 && this.bodySprite.frameSet.isFinished()) {
            this.bodySprite.switchFrameSet(0);
         }
      }

   }

   /**
    * The view is 640 by 384 plus margin on each side: a camera at (100, 50) gives left 20, top
    * -30, right 820, bottom 514.
    */
   public final void draw(Point camera) {
      this.clipRect.left = camera.x - margin;
      this.clipRect.top = camera.y - margin;
      this.clipRect.right = this.clipRect.left + 640 + margin * 2;
      this.clipRect.bottom = this.clipRect.top + 384 + margin * 2;
      if(this.bodySprite.intersects(this.clipRect)) {
         if(!this.hidden) {
            if(this.bodySprite.intersects(this.clipRect)) {
               Point bodyPos = this.bodySprite.getWorldPos();
               // Countdown box 75 wide, starting 37 left of the body, placed by the body's target
               // height relative to its position.
               int sx = bodyPos.x - 37 - camera.x;
               int sy = bodyPos.y + 15 - this.bodySprite.getTargetPos().y - camera.y;
               // Seconds until readyTime; text is drawn only while it is positive.
               int remaining = (int)(this.readyTime - CurrencyTracker.getElapsedSeconds());
               if(remaining > 0) {
                  SpriteCache.drawText(sx, sy, 75, 13, CurrencyTracker.formatTime(remaining), 2, 0, 65536, true);
               }
            }

            this.cookSprite.drawAt(camera);
            this.paymentSprite.drawRotated(camera, 0);
            this.costSprite.drawRotated(camera, 0);
         }

         // The body is drawn even when hidden; hidden suppresses only the countdown and icons.
         this.bodySprite.drawRotated(camera, 0);
         this.cameraOffset.copyFrom(camera);
      }

   }

   /**
    * Sends one cookPay request, then handles only the first positive currency in the order crown,
    * ruby, sapphire for the label, spend log and pulse.
    */
   public final boolean interact() {
      boolean result = true;
      int idx = 0;
      if(this.canPay()) {
         CurrencyTracker.enqueue(ServiceConfig.cafeService.cookPay(ServiceConfig.dataSet.sessionId, this.floor, this.kind));
         int costE = ServiceConfig.dataSet.cafeCookTable[this.slot].crownPayment;
         int costF = ServiceConfig.dataSet.cafeCookTable[this.slot].rubyPayment;
         int costG = ServiceConfig.dataSet.cafeCookTable[this.slot].sapphirePayment;
         if(costE > 0) {
            Point pos = this.cookSprite.getPosition();
            pos.x -= this.cameraOffset.x;
            pos.y -= this.cameraOffset.y;
            HudCounters.addLabel(costE, pos.x, pos.y);
            CurrencyTracker.logSpend(costE, 0, 0, "");
            // Restarts the pulse with 16384, half the value the other two currencies use.
            this.timer.reset(16384);
         } else if(costF > 0) {
            Point pos = this.paymentSprite.getWorldPos();
            pos.x -= this.cameraOffset.x;
            pos.y -= this.cameraOffset.y;
            HudCounters.addSapphireLabel(costF, pos.x, pos.y);
            CurrencyTracker.logSpend(0, costF, 0, "Cook payment");
            this.timer.reset(32768);
         } else if(costG > 0) {
            Point pos = this.costSprite.getWorldPos();
            pos.x -= this.cameraOffset.x;
            pos.y -= this.cameraOffset.y;
            HudCounters.addSapphireLabel(costG, pos.x, pos.y);
            CurrencyTracker.logSpend(0, 0, costG, "Cook payment");
            this.timer.reset(32768);
         } else {
            result = false;
         }

         this.cookSprite.visible = false;
         this.paymentSprite.visible = false;
         this.costSprite.visible = false;
         // Moving readyTime past now makes canPay false, so the next visible update clears paid
         // and fades the gauges.
         this.readyTime = CurrencyTracker.getElapsedSeconds() + ServiceConfig.dataSet.cafeCookTable[this.slot].cookTime;

         // The cook job on this floor with this station's kind gets the new time, matched by count
         // and code.
         for(; idx < ServiceConfig.dataSet.cafeCookEntities.length; ++idx) {
            if(ServiceConfig.dataSet.cafeCookEntities[idx].floorNr == this.floor && ServiceConfig.dataSet.cafeCookEntities[idx].buildingId == this.kind) {
               ServiceConfig.dataSet.cafeCookEntities[idx].timestamp = this.readyTime;
            }
         }
      } else {
         result = false;
      }

      return result;
   }

   public final boolean containsPoint(Point point) {
      return this.bodySprite.containsPoint(point);
   }
}
