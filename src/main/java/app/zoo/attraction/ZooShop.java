package app.zoo.attraction;

import app.animation.AnimationPlayer;
import app.animation.AnimationSequence;
import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.ease.Interpolator;
import app.economy.CommandQueue;
import app.economy.CurrencyTracker;
import app.economy.FloatingTextLayer;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.ramp.WavetableReader;
import app.render.tiles.TileCache;
import app.scene.overlay.TileLayer;
import app.webservice.StatusRecord2;

/** One zoo shop lot: the shop sprite, a coin marker with a build animation above it, a sign
 * and a door overlay, and the timer that drives them. */
public final class ZooShop {
   /** Shop sprite frames; the slot picks the shown one. */
   private short[] frames = new short[] { 16163, 16164, 16165, 16166, 16167, 16168, 16172 };
    /** Sign frames: 0 while the shop runs, 1 once it is due. */
    private short[] dropFrames = new short[] { 16169, 16170, 16171 };
    /** Base scale of the build animation; the wobble is added to it. */
    private int baseOffset = 27852;
    /** Set once the one-time margin and size setup has run. */
    private static boolean scaled = false;

   /**
    * Shared by all shops. The first constructor halves width and height when ServiceConfig.paused
    * is set, and only then builds areaSize from them.
    */
   private static Point2D areaSize = null;
   private static int areaWidth = 512;
   private static int areaHeight = 256;
   private static int hitMargin;

   private AnimationPlayer buildSprite;
   private SpritePlayer coinSprite;
   private boolean glowOn;
   private Interpolator glow;
   private WavetableReader shake;
   private Rect2 hitBox;
   private Point2D lastPoint;
   private int zooIndex;
   private int slot;
   private SpritePlayer shopSprite;
    private SpritePlayer signSprite;
    private SpritePlayer doorSprite;
   private boolean isFrontRow;
   private int sideIndex;
    private StatusRecord2 state;
   private long lastTick;

   public ZooShop(int zooIndex, int slot) {
      // Runs once for all shops, so later shops keep the sizes and margin the first one chose,
      // whatever ServiceConfig.paused says by then.
      if (!scaled) {
         scaled = true;
         hitMargin = 40 * 16;
         if (ServiceConfig.paused) {
            areaWidth /= 2;
            areaHeight /= 2;
         }
      }

      // Front rows are indices whose remainder by 4 is 0 or 1, e.g. 0, 1, 4 and 5. Only these draw
      // and take hits.
      this.isFrontRow = zooIndex % 4 == 0 || zooIndex % 4 == 1;
      this.sideIndex = zooIndex % 2;
      this.lastTick = 0L;
      if (areaSize == null) {
         areaSize = new Point2D(areaWidth, areaHeight);
      }

      Point2D origin = new Point2D(TileLayer.positionOf(zooIndex));
      this.zooIndex = zooIndex;
      this.slot = slot;
      this.shopSprite = new SpritePlayer(frames);
      this.shopSprite.setFrame(slot);
      this.shopSprite.setFromPacked(slot + 8078);
      // With the full 512 by 256 area, the shop, sign and door sit 512 right of and 256 below the
      // tile origin.
      this.shopSprite.setPosition(origin.x + areaSize.x, origin.y + areaSize.y);
      this.shopSprite.setOpacity(MersenneTwister.nextIntInRange(0, 500));
      this.coinSprite = new SpritePlayer((short)15879);
      this.coinSprite.setFromPacked(6251);
      // The coin marker sits at three quarters of the width and one and a quarter of the height:
      // 384 and 320 with the full area.
      this.coinSprite.setPosition(origin.x + (int)((float)areaSize.x * 0.75F), origin.y + (int)((float)areaSize.y * 1.25F));
      this.lastPoint = new Point2D();
      this.signSprite = new SpritePlayer(dropFrames);
      this.signSprite.setPosition(origin.x + areaSize.x, origin.y + areaSize.y);
      this.signSprite.setFrame(0);
      this.doorSprite = new SpritePlayer((short)16171);
      this.doorSprite.setPosition(origin.x + areaSize.x, origin.y + areaSize.y);
      this.doorSprite.visible = false;
      // The 161 lift goes on a new point, so the coin's position stays as set.
      final Point2D coinsPos = new Point2D(this.coinSprite.getPosition());
      coinsPos.y -= 161;
      this.buildSprite = new AnimationPlayer(new AnimationSequence(2685, 6, 12, true), false);
      this.buildSprite.scale = baseOffset;
      this.buildSprite.setPosition(coinsPos);
      this.glow = new Interpolator(0, 30);
      this.shake = new WavetableReader(10);
      this.glowOn = false;
      this.hitBox = new Rect2();

      // Takes the first record whose status equals this lot's index. State stays null if no record
      // matches.
      StatusRecord2[] shops = GameWorld.getZooCache().shops;

      for(int i = 0; i < shops.length && this.state == null; ++i) {
         if (shops[i].status == this.zooIndex) {
            this.state = shops[i];
            break;
         }
      }

   }

    /** Catalog row of the shop item currently sitting on this lot; -1 if none. */
    private int findFrameIndex() {
        for (int i = 0; i < GameWorld.zooCache.shopItems.length; i++) {
            if (GameWorld.zooCache.shopItems[i].zooIndex == this.zooIndex) return GameWorld.zooCache.shopItems[i].frameIndex;
        }
        return -1;
    }

   public final int getZooIndex() {
      return this.zooIndex;
   }

    /** Finishes a running shop: reports it with the remaining time, starts the next timer
     * and shows the door overlay. */
    public final void completeShop() {
        if (this.state.active) {
            // This is read before the timestamp is overwritten below, so the report carries the
            // time that was left.
            int remaining = this.remainingTime();
            GameWorld.log(0, remaining, 0, "Finished zoo shop");
            CurrencyTracker.submitUrgentRequest(ServiceConfig.zooService.buildRequest(ServiceConfig.serviceTable.ellaTecService, (short)this.zooIndex, remaining));
            this.state.active = false;
            int itemIndex = findFrameIndex();
            this.state.timestamp = CurrencyTracker.playTimeSeconds() + GameWorld.shopLayout.items[itemIndex].durationSeconds;
            this.doorSprite.visible = true;
            this.doorSprite.setOpacity(0);
            CommandQueue.releaseSlot(1387);
        }

    }

    /** Advances sprites and timers while the lot is in view; the build animation fades in
     * once the timer is up and out again when it restarts. */
    public final void advance(int dt) {
        // hitBox is set only in draw(), so a lot advances only while it lay within the margin of
        // the last drawn view.
        if (this.signSprite.intersects(this.hitBox) || this.shopSprite.intersects(this.hitBox)) {
            this.signSprite.advance(dt);
            this.doorSprite.advance(dt);
            this.shopSprite.advance(dt);

            this.coinSprite.advance(dt);
            this.glow.advance();
            this.shake.advance((long)dt);
            this.buildSprite.alpha = this.glow.value;
            this.buildSprite.scale = baseOffset + this.shake.value;
            this.buildSprite.advance(dt);
            // glowOn latches so the fade target is set once per change, not every tick. Fading out
            // leaves buildSprite visible while its alpha falls to 0.
            if (!this.glowOn) {
                if (this.isReady()) {
                    this.glowOn = true;
                    this.glow.setTarget(255);
                    this.buildSprite.visible = true;
                }
            } else if (!this.isReady()) {
                this.glowOn = false;
                this.glow.setTarget(0);
            }

            if (this.state.active) {
                // This uses >= while isReady() uses >. In the exact due second the sign already
                // shows frame 1 but the glow has not started.
                if (CurrencyTracker.playTimeSeconds() >= this.state.timestamp) {
                    this.signSprite.setFrame(1);
                } else {
                    this.signSprite.setFrame(0);
                }
            }
        }
    }

   /** Draws the lot when it lies on the given side and in the front rows, with the countdown
    * text above the sign or the coin marker. */
    public final void draw(int side, Point2D view) {
        if (this.sideIndex == side && this.isFrontRow) {
            // The view's 1280 by 768 rectangle is grown by hitMargin on each side. With a margin
            // of 640 and the view at (0, 0), that spans -640..1920 by -640..1408.
            this.hitBox.left = view.x - hitMargin;
            this.hitBox.top = view.y - hitMargin;
            this.hitBox.right = this.hitBox.left + 1280 + hitMargin * 2;
            this.hitBox.bottom = this.hitBox.top + 768 + hitMargin * 2;
            if (this.signSprite.intersects(this.hitBox) || this.shopSprite.intersects(this.hitBox)) {
                if (this.state.active) {
                    this.signSprite.draw(view, 0);
                    long remaining = this.state.timestamp - CurrencyTracker.playTimeSeconds();
                    String text = CurrencyTracker.formatDuration((int)remaining);
                    Point2D textPos = this.signSprite.getPosition();
                    // Moves left by 118, half the 236 text width, to centre the countdown on the
                    // sign.
                    textPos.x -= 118;
                    if (remaining > 0L) {
                        TileCache.drawSprite(textPos.x - view.x, textPos.y - view.y, 236, 32 * 2, "" + text, 2, 0, 99, true);
                    }
                } else {
                    this.shopSprite.drawAt(view);
                    // Slot 0 shows only the shop sprite, with no coin marker, animation or
                    // countdown.
                    if (this.slot > 0) {
                        this.coinSprite.drawAt(view);
                        this.buildSprite.drawAt(view);
                        int remaining = (int)(this.state.timestamp - CurrencyTracker.playTimeSeconds());

                        if (remaining > 0) {
                            String text = CurrencyTracker.formatDuration(remaining);
                            Point2D textPos = this.coinSprite.getPosition();
                            textPos.x -= 118;
                            textPos.y -= 54;
                            TileCache.drawSprite(textPos.x - view.x, textPos.y - view.y, 236, 25, "" + text, 2, 0, 99, true);
                        }
                    }
                }
                this.doorSprite.drawAt(view);
            }
        }
        // Kept even when nothing is drawn, because collectReward() subtracts it to turn world
        // positions into screen ones.
        this.lastPoint = view;
    }

    /** Is the current shop timer up? */
    public final boolean isReady() {
        // The time must be strictly later than the timestamp, so this is false during the due
        // second itself.
        return CurrencyTracker.playTimeSeconds() > this.state.timestamp;
    }

    /** Hit test against the coin marker or the shop sprite; only front-row lots respond. */
   public final boolean overlaps(Rect2 area) {
      return !this.isFrontRow?false:this.coinSprite.intersects(area) || this.shopSprite.intersects(area);
   }

   public final int getSlot() { return this.slot; }

    /** Pays out the item's reward as floating text, reports the collection and restarts the timer. */
    public final void collectReward() {
        int itemIndex = findFrameIndex();
        int reward = GameWorld.shopLayout.items[itemIndex].rewardValue;
        // Screen position of the build animation under the last drawn view.
        Point2D textPos = this.buildSprite.getPosition();
        textPos.x -= this.lastPoint.x;
        textPos.y -= this.lastPoint.y;
        FloatingTextLayer.addText(reward, textPos.x, textPos.y);
        CurrencyTracker.submitUrgentRequest(ServiceConfig.zooService.buildRequest(ServiceConfig.serviceTable.ellaTecService, (short)this.zooIndex));
        CurrencyTracker.logCurrencyChange(reward, 0, 0, "");
        this.state.timestamp = CurrencyTracker.playTimeSeconds() + GameWorld.shopLayout.items[itemIndex].durationSeconds;
    }

    public final boolean isShopActive() {
        return this.state.active;
    }

    /** Remaining seconds converted at the layout's rate; 0 once the timer is up. */
    public final int remainingTime() {
        // Clamped at 0 so an overdue timer never yields a negative amount.
        long remaining = Math.max(0L, this.state.timestamp - CurrencyTracker.playTimeSeconds());
        return remaining > 0L ? CurrencyTracker.sapphiresForMinutes((int)remaining, GameWorld.shopLayout.rate.perMinute) : 0;
    }
}
