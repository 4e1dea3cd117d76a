/*
 * Drives one food item on a cafe floor through modes 0 to 4, where mode 2 shows a cooking
 * countdown and mode 4 places the food at a counter slot with a servings gauge. activate acts on
 * the current mode, mostly by setting nextMode and restarting progressGauge toward 65536; update
 * applies nextMode only after the gauge stops changing, so each step waits for its animation.
 * Server calls go through CurrencyTracker using cafeService. The serve request's reply is polled
 * in update by its sequence id, and it supplies the counter slot. The matching record in
 * ServiceConfig.dataSet.cafeFoodEntities is updated alongside the local state. draw sets the clip
 * rectangle that gates update, draws the sprite, bar and countdown, and moves a finished countdown
 * to mode 3.
 */
package app.game.battle;

import app.anim.curve.EasedPoint;
import app.anim.curve.EasedValue;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.world.view.ButtonManager;
import app.game.world.view.EffectManager;
import app.game.world.view.HudLayout;
import app.geom.Rect2;
import app.geometry.Point;
import app.ellatec.soap.FoodInfo;
import app.ellatec.soap.TimedStatRecord;
import app.render.ScreenRenderer;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.tasks.QueuedIntTask;
import app.tasks.QueuedTask;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ClaimScreen;
import app.view.camera.Viewport;

public final class Furnace {
   /**
    * Static and shared; every constructor sets it to 80, and draw pads the clip rectangle by it.
    */
   private static int margin;
   /**
    * Per food id, one sprite id per table; the constructor takes one entry from each of A to E as
    * frame sets 0 to 4 of the food sprite, which the code switches to by mode.
    */
   public static short[] spriteIdsA = new short[]{15507, 15526, 15512, 15525, 15523, 15524, 15520, 15518, 15506, 15509, 15522, 15512, 15522, 15514, 15540, 15538, 15535, 15529, 15536, 15534, 15531, 15539, 15508, 15532, 15538, 15542};
   public static short[] spriteIdsB = new short[]{15514, 15521, 15515, 15508, 15516, 15526, 15512, 15517, 15513, 15527, 15517, 15510, 15519, 15526, 15530, 15537, 15530, 15540, 15533, 15514, 15512, 15532, 15528, 15534, 15530, 15541};
   public static short[] spriteIdsC = new short[]{15463, 15464, 15464, 15464, 15463, 15462, 15463, 15462, 15463, 15463, 15463, 15464, 15464, 15463, 15462, 15462, 15463, 15464, 15462, 15464, 15464, 15462, 15464, 15462, 15463, 15465};
   public static short[] spriteIdsD = new short[]{15492, 15492, 15492, 15492, 15492, 15492, 15492, 15492, 15492, 15492, 15492, 15492, 15492, 15492, 15492, 15492, 15492, 15492, 15492, 15492, 15492, 15492, 15492, 15492, 15492, 15492};
   public static short[] spriteIdsE = new short[]{15479, 15486, 15488, 15482, 15483, 15489, 15480, 15484, 15490, 15485, 15487, 15481, 15491, 15497, 15495, 15494, 15502, 15499, 15501, 15496, 15500, 15498, 15493, 15504, 15505, 15503};
   /**
    * Indexed by food id: halves of duration and width give the sprite target, e.g. 48 by 80, with
    * origin 24 by 53.
    */
   private static int[] stepDurations = new int[]{96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96};
   private static int[] stepWidths = new int[]{160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160, 160};
   private static int[] stepCosts = new int[]{50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
   private static int[] stepPrices = new int[]{45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45};
   private static int[] stepValues = new int[]{50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000};
   /**
    * Created on the first updateSprites call and only retargeted afterwards, so the sprite glides
    * from its old slot to a new one.
    */
   private EasedPoint progressBar;
   private Point barOffset;
   /**
    * Sequence id from enqueueWithSequence; only meaningful while awaitingResult is true.
    */
   private int pendingRequest;
   private boolean awaitingResult = false;
   /**
    * Two-entry arrays indexed by selection: 0 while cooking, 1 once served; colorValues picks the
    * bar fill by cookAnimation.currentIndex.
    */
   private int[] flavorIds = new int[]{5922, 5766};
   private int[] altFlavorIds = new int[]{5923, 5767};
   private int[] colorValues = new int[]{4438482, 3699343};
   private Rect2 clipRect;
   private Point drawPosition;
   private int ownerId;
   private short kind;
   private Point position;
   private int stationIndex;
   private int levelValue;
   private int outputItem;
   private int maxLevel;
   private int remaining;
   private boolean active;
   /**
    * Current mode; nextMode is -1 when no change is pending.
    */
   private int mode;
   /**
    * Cooking slot, or -1 when constructed directly in mode 4; findRecordIndex matches on it.
    */
   private int cookSlot;
   private int cookedSlot;
   private int nextMode;
   private int currentSlot;
   private long startedTime;
   private Viewport cookAnimation;
   private Viewport outputAnimation;
   private EasedValue progressGauge;
   private Point cameraOffset;
   /**
    * The food's animated sprite; its frame set follows the mode and its bounds drive clipping and
    * hit tests.
    */
   private AnimatedActor timer;

   /**
    * placement.foodId indexes cafeFoodTable and every sprite and step table, so it must be valid
    * for all of them.
    */
   public Furnace(TimedStatRecord placement, int mode) {
      margin = 80;
      this.clipRect = new Rect2();
      this.drawPosition = new Point();
      this.ownerId = placement.floorNr;
      this.kind = placement.buildingId;
      this.position = HudLayout.getSlotPoint(this.ownerId, this.kind);
      this.stationIndex = placement.foodId;
      this.levelValue = placement.placement;
      FoodInfo info = ServiceConfig.dataSet.cafeFoodTable[placement.foodId];
      this.outputItem = info.crownPayment;
      this.maxLevel = info.servings;
      this.remaining = placement.servingsLeft;
      this.active = false;
      this.mode = mode;
      this.cookSlot = -1;
      this.cookedSlot = -1;
      this.nextMode = -1;
      this.currentSlot = placement.placement;
      this.startedTime = placement.timestamp;
      this.cookAnimation = new Viewport(this.flavorIds, false);
      this.outputAnimation = new Viewport(this.altFlavorIds, false);
      this.progressGauge = new EasedValue(0, 30, 1);
      // In mode 4, placement names the counter slot (cookedSlot) instead of the cooking slot, and
      // cookSlot stays -1.
      if(mode == 4) {
         this.cookedSlot = placement.placement;
         this.cookAnimation.select(1);
         this.outputAnimation.select(1);
      } else {
         this.cookSlot = placement.placement;
         this.cookAnimation.select(0);
         this.outputAnimation.select(0);
      }

      this.cameraOffset = new Point();
      // One sprite id per mode, so switchFrameSet(mode) selects the matching look.
      short[] ids = new short[]{spriteIdsA[this.stationIndex], spriteIdsB[this.stationIndex], spriteIdsC[this.stationIndex], spriteIdsD[this.stationIndex], spriteIdsE[this.stationIndex]};
      this.timer = new AnimatedActor(ids);
      this.timer.switchFrameSet(this.mode);
      this.timer.setFrameIndex(MersenneTwister.nextRange(0, 1000));
      this.timer.setTarget(stepDurations[placement.foodId] / 2, stepWidths[placement.foodId] / 2);
      this.timer.setOrigin(stepDurations[placement.foodId] / 4, stepWidths[placement.foodId] / 3);
      // Provisional scale; updateSprites sets it again to 65536 or 32768 right away.
      this.timer.setScale(stepValues[placement.foodId] / 2);
      this.updateSprites();
   }

   /**
    * Linear scan for the first record with this floor, cooking slot and kind; returns -1 if none,
    * which callers index with directly.
    */
   private int findRecordIndex() {
      int index;
      for(index = 0; index < ServiceConfig.dataSet.cafeFoodEntities.length; ++index) {
         TimedStatRecord record = ServiceConfig.dataSet.cafeFoodEntities[index];
         if(record.floorNr == this.ownerId && record.placement == this.cookSlot && record.buildingId == this.kind) {
            return index;
         }
      }

      index = -1;
      return index;
   }

   public final int getOwnerId() {
      return this.ownerId;
   }

   public final Point getDrawPosition() {
      return this.drawPosition;
   }

   public final short getKind() {
      return this.kind;
   }

   public final void updateSprites() {
      int scale = 65536;
      switch(this.mode) {
      case 0:
      case 1:
      case 2:
      case 3:
         // Before serving, the position comes from the cooking slot.
         this.drawPosition = ButtonManager.getSlotPosition(this.cookSlot);
         break;
      case 4:
         // served food sits at its counter slot, drawn at half size
         this.drawPosition = EffectManager.findEntry(this.ownerId, this.kind).slotPosition(this.currentSlot);
         scale = 32768;
      }

      if(this.mode == 4) {
         // Bar placed below the served food at 1.66 times the bar height, e.g. a height of 20
         // gives an offset of 33.
         this.barOffset = new Point(0, (int)(this.cookAnimation.getTarget().y * 1.66F));
      } else {
         this.barOffset = new Point(0, 18);
      }

      Point anchor = HudLayout.getSlotPoint(this.ownerId, this.kind);
      anchor.add(this.drawPosition);
      // First call starts the point at the anchor, so the sprite appears in place instead of
      // sliding in.
      if(this.progressBar == null) {
         this.progressBar = new EasedPoint(anchor, 30);
      }

      this.progressBar.setTargetPoint(anchor);
      this.timer.setScale(scale);
   }

   /**
    * Animation is gated by the clip rectangle, but position following runs even off-screen.
    */
   public final void update(int delta) {
      if(this.timer.intersects(this.clipRect)) {
         this.timer.advance(delta);
         this.cookAnimation.commitSelection();
         this.outputAnimation.commitSelection();
         this.progressGauge.step();
      }

      if(this.progressBar != null) {
         Point pos = this.progressBar.getCurrent();
         this.progressBar.step();
         this.timer.setWorldPos(pos);
         this.cookAnimation.setPosition(pos.x + this.barOffset.x, pos.y + this.barOffset.y);
         this.outputAnimation.setPosition(this.cookAnimation.getPosition());
      }

      // apply a pending mode change once the gauge has settled
      if(nextMode >= 0 && !this.progressGauge.isChanging()) {
         // Modes 0 to 3 clear the gauge before switching; mode 4 keeps it, and mode 3 also issues
         // the music cue with parameter 3.
         switch(nextMode) {
         case 0:
         case 1:
         case 2:
            this.progressGauge.reset(0);
            break;
         case 3:
            this.progressGauge.reset(0);
            MusicPlayer.switchTrack(37, 0, true, true);
            MusicPlayer.setChannelParam(0, 3);
            MusicPlayer.stopAll();
         }

         this.mode = nextMode;
         // While the serve reply is pending, mode 4 keeps showing frame set 3.
         if(this.mode == 4 && awaitingResult) {
            this.timer.switchFrameSet(3);
         } else {
            this.timer.switchFrameSet(this.mode);
         }

         nextMode = -1;
      }

      if(this.awaitingResult) {
         // Returns null until the reply is cached; the reply's int value is the counter slot the
         // food went to.
         QueuedTask task = CurrencyTracker.takeCachedRequest(this.pendingRequest);
         if(task != null) {
            CurrencyTracker.onRequestFinished(true, this.pendingRequest);
            awaitingResult = false;
            this.currentSlot = ((QueuedIntTask)task).value;
            this.timer.switchFrameSet(this.mode);
            this.cookedSlot = this.currentSlot;
            this.updateSprites();
            // Servings refill to maxLevel only when the hit test passes, but the record below is
            // set to maxLevel either way.
            if(EffectManager.hitTest(this.ownerId, this.kind, this.stationIndex, this.currentSlot)) {
               this.remaining = this.maxLevel;
               ActionQueue.scheduleWithDefault(1254);
            }

            // Matched by cookSlot, which still holds the cooking slot for a furnace that reached
            // mode 4 through activate.
            int recordIndex = this.findRecordIndex();
            ServiceConfig.dataSet.cafeFoodEntities[recordIndex].servingsLeft = this.maxLevel;
            ServiceConfig.dataSet.cafeFoodEntities[recordIndex].placement = this.currentSlot;
            this.outputAnimation.select(1);
            this.cookAnimation.select(1);
            this.outputAnimation.visible = false;
            this.cookAnimation.visible = false;
         }
      }

      if(this.mode == 4 && !this.awaitingResult && !this.progressBar.isMoving() && this.timer.intersects(this.clipRect)) {
         // The gauge shows the fraction of servings left on the 65536 scale: 3 of 4 gives 49152.
         int round = Math.round((float)this.remaining / this.maxLevel * 65536.0F);
         this.progressGauge.reset(round);
         this.outputAnimation.visible = true;
         this.cookAnimation.visible = true;
      }

   }

   public final void draw(Point camera) {
      this.clipRect.left = camera.x - margin;
      this.clipRect.top = camera.y - margin;
      this.clipRect.right = this.clipRect.left + 640 + margin * 2;
      this.clipRect.bottom = this.clipRect.top + 384 + margin * 2;
      if(this.timer.intersects(this.clipRect)) {
         this.timer.drawRotated(camera, 0);
         // Bar and frame are drawn only while the gauge is above zero and the frame is visible.
         if(this.progressGauge.value > 0 && this.cookAnimation.visible) {
            this.outputAnimation.render(camera, 0);
            if(this.timer.intersects(this.clipRect)) {
               ScreenRenderer.setColorRgb(this.colorValues[this.cookAnimation.currentIndex]);
               Point target = this.cookAnimation.getTarget();
               int barH = target.y - 4;
               int barW = target.x - 4;
               // Fill width is barW scaled by the gauge and clamped to [0, barW]: a target width
               // of 40 gives barW 36, and a value of 32768 fills 18.
               int max = Math.max(0, Math.min(barW, (int)((float)barW * this.progressGauge.value / 65536.0F)));
               Point barPos = new Point(this.cookAnimation.getPosition().x - camera.x, this.cookAnimation.getPosition().y - camera.y);
               SpriteCache.drawRegion(barPos.x - barW / 2, barPos.y - barH / 2, max, barH);
            }

            this.cookAnimation.render(camera, 0);
         }

         if(this.mode == 2 && this.timer.intersects(this.clipRect)) {
            Point target = this.outputAnimation.getPosition();
            int x = target.x - 37 - camera.x;
            int y = target.y + 15 - camera.y;
            // Seconds left = startedTime + cookTime - now; at zero or below, draw schedules mode
            // 3, so that change needs the sprite on screen.
            int left = (int)(this.startedTime + ServiceConfig.dataSet.cafeFoodTable[this.stationIndex].cookTime - CurrencyTracker.getElapsedSeconds());
            if(left > 0) {
               SpriteCache.drawText(x, y, 75, 13, CurrencyTracker.formatTime(left), 2, 0, 65536, true);
            } else {
               this.nextMode = 3;
            }
         }
      }

      // Stored on every call, even off-screen, for consume's label position.
      this.cameraOffset.copyFrom(camera);
   }

   public final boolean isBusy() {
      // True when the gauge is not easing.
      return !this.progressGauge.isChanging();
   }

   public final boolean contains(Point point) {
      return this.timer.containsPoint(point);
   }

   public final int getCookSlot() {
      return this.cookSlot;
   }

   /**
    * Sends finishFood, schedules mode 3 behind a fresh gauge run, and zeroes servingsLeft in the
    * shared record.
    */
   public final void resetProgress() {
      CurrencyTracker.enqueue(ServiceConfig.cafeService.finishFood(ServiceConfig.dataSet.sessionId, this.ownerId, this.kind, this.cookSlot));
      this.nextMode = 3;
      this.progressGauge.reset(0);
      this.progressGauge.setTarget(65536);
      int recordIndex = this.findRecordIndex();
      ServiceConfig.dataSet.cafeFoodEntities[recordIndex].servingsLeft = 0;
   }

   public final void setRemaining(int remaining) {
      this.remaining = remaining;
   }

   /**
    * Returns true only when a serve request is sent in mode 3; otherwise it returns false, even
    * when it changes state.
    */
   public final boolean activate() {
      boolean started = false;
      switch(this.mode) {
      case 0:
         this.nextMode = 1;
         this.progressGauge.reset(0);
         this.progressGauge.setTarget(65536);
         break;
      case 1:
         // Entering cooking stamps the shared record and startedTime with the current clock, which
         // starts draw's countdown.
         CurrencyTracker.enqueue(ServiceConfig.cafeService.prepareFood(ServiceConfig.dataSet.sessionId, this.ownerId, this.kind, this.cookSlot));
         this.nextMode = 2;
         this.progressGauge.reset(0);
         this.progressGauge.setTarget(65536);
         int recordIndex = this.findRecordIndex();
         ServiceConfig.dataSet.cafeFoodEntities[recordIndex].timestamp = CurrencyTracker.getElapsedSeconds();
         this.startedTime = ServiceConfig.dataSet.cafeFoodEntities[recordIndex].timestamp;
         MusicPlayer.switchTrack(37, 0, true, true);
         MusicPlayer.setChannelParam(0, 2);
         MusicPlayer.stopAll();
         break;
      case 2:
         this.progressGauge.reset(0);
         ScreenManager.push(new ClaimScreen(this));
         break;
      case 3:
         if(EffectManager.isActive(this.ownerId, this.kind)) {
            // Blocks a second serve request while one is pending or mode 4 is already scheduled.
            if(!this.awaitingResult && this.nextMode != 4) {
               this.pendingRequest = CurrencyTracker.enqueueWithSequence(ServiceConfig.cafeService.serveFood(ServiceConfig.dataSet.sessionId, this.ownerId, this.kind, this.cookSlot));
               this.awaitingResult = true;
               EffectManager.reset(this.ownerId, this.kind);
               this.nextMode = 4;
               MusicPlayer.switchTrack(37, 0, true, true);
               MusicPlayer.setChannelParam(0, 4);
               MusicPlayer.stopAll();
               started = true;
            }
         } else {
            // Serving was refused, so only the music cue with parameter 5 is issued.
            MusicPlayer.switchTrack(37, 0, true, true);
            MusicPlayer.setChannelParam(0, 5);
            MusicPlayer.stopAll();
         }
      }

      // Uses the current mode, because nextMode is applied later in update.
      this.timer.switchFrameSet(this.mode);
      this.updateSprites();
      return started;
   }

   public final int getCookedSlot() {
      return this.cookedSlot;
   }

   public final boolean isBaking() {
      return this.mode == 4;
   }

   public final int getCurrentSlot() {
      return this.currentSlot;
   }

   public final boolean isAwaiting() {
      return this.awaitingResult;
   }

   /**
    * Each call pays one serving: it records the event, shows a label at the bar's screen position,
    * logs outputItem in the first currency and decrements remaining. At zero, currentSlot becomes
    * -1, so later calls only return 0.
    */
   public final int consume() {
      if(this.remaining > 0 && this.currentSlot >= 0) {
         CurrencyTracker.recordEvent(this.ownerId, this.currentSlot, this.kind);
         Point pos = this.progressBar.getCurrent();
         pos.x -= this.cameraOffset.x;
         pos.y -= this.cameraOffset.y;
         HudCounters.addLabel(this.outputItem, pos.x, pos.y);
         CurrencyTracker.logSpend(this.outputItem, 0, 0, "");
         --this.remaining;
         if(this.remaining <= 0) {
            this.currentSlot = -1;
         }
      }

      return this.remaining;
   }

   public final int getRemainingTime() {
      // Clamped at zero so callers never see negative time.
      return Math.max(0, (int)(this.startedTime + ServiceConfig.dataSet.cafeFoodTable[this.stationIndex].cookTime - CurrencyTracker.getElapsedSeconds()));
   }
}
