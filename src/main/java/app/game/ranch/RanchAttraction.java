/*
 * Builds, animates and draws one ranch attraction at the ShopRegistry layout position for its
 * index, and binds it to the first CellarSlot whose attractionNr equals that index. The
 * constructor places the idle, side, construction, shadow and timer sprites as offsets from the
 * shared cellSize. draw rebuilds hitRect from the camera origin, and tick only advances the
 * animations while a sprite overlaps the hitRect that draw last computed. finishAttraction,
 * collect and computeCost read and rewrite the slot's timestamp against CurrencyTracker elapsed
 * seconds and queue ellaTecService requests. The static sizes are halved once, on first
 * construction, when ServiceConfig.pendingSync is set.
 */
package app.game.ranch;

import app.anim.curve.EasedValue;
import app.currency.tracking.ActionQueue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.HudCounters;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.hud.panel.ShopRegistry;
import app.geom.Rect2;
import app.geometry.Point;
import app.ellatec.soap.CellarSlot;
import app.ellatec.soap.NestSlot;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.sprite.AnimationClip;
import app.sprite.SpriteAnimator;
import synth.envelope.EnvelopeGenerator;

public final class RanchAttraction {
  /**
   * idleSprite is built from these ids and switchFrameSet(level) picks its frame set, so the idle
   * look follows the level.
   */
  private short[] idleFrames = new short[] {
      16504,16517,16517,16517,16517,16517,16517,
      16517,16517,16517,16517,16517,16517,16517,16517,16517,16517};
  /**
   * attractSprite starts on frame set 0, and tick moves it to set 1 once the construction
   * timestamp is reached.
   */
  private short[] finishFrames = new short[] {16505,16506,16507};
  /**
   * Base scale for timerSprite; tick adds the wobble envelope's current level to it every frame.
   */
  private int finishDelay = 27852;
  private AnimatedActor idleSprite;
  private AnimatedActor rightSprite;
  private AnimatedActor leftSprite;
  private AnimatedActor attractSprite;
  private AnimatedActor shadowSprite;
  private SpriteAnimator timerSprite;
  private EasedValue pulse;
  private EnvelopeGenerator wobble;
  private EasedValue glow;
  /**
   * index % 2, compared with draw's side argument so each call draws only one parity; index 5
   * gives 1.
   */
  private int parity;
  /**
   * Shared by all instances and created lazily by whichever runs first, the constructor or
   * slotPosition, from the base sizes as they are at that moment.
   */
  private static Point cellSize = null;
  /**
   * Camera origin from the most recent draw call; collect subtracts it to turn the timer's world
   * position into a screen position for the HUD label.
   */
  private Point lastPoint;
  /**
   * Cooldown state seen on the previous tick, so the pulse target changes only when that state
   * flips.
   */
  private boolean wasReady;
  private static int baseWidth = 512;
  private static int baseHeight = 256;
  private static int margin;
  private int index;
  private int level;
  private Rect2 hitRect;
  private CellarSlot attraction;
  /**
   * Elapsed-seconds deadline set by collect, five seconds after a collect attempt made too early;
   * draw shows the payout countdown until then.
   */
  private long holdUntil;
  /**
   * Two entries, where -1 marks an empty slot; isSlotFilled counts only ids above 0, so an id of 0
   * also reads as empty.
   */
  private int[] slots;
  private boolean boosted;
  private static boolean initialized = false;

  public RanchAttraction(int index, int level) {
    // One-time static setup: with pendingSync, 512x256 becomes 256x128, but only if cellSize has
    // not been created yet.
    if (!initialized) {
      initialized = true;
      margin = 160;
      if (ServiceConfig.pendingSync) {
        RanchAttraction.baseHeight /= 2;
        RanchAttraction.baseWidth /= 2;
      }
    }

    this.parity = index % 2;
    this.holdUntil = 0L;
    if (RanchAttraction.cellSize == null)
      RanchAttraction.cellSize = new Point(RanchAttraction.baseWidth, RanchAttraction.baseHeight);

    this.slots = new int[2];
    for (int i = 0; i < this.slots.length; ++i)
      this.slots[i] = -1;

    Point origin = new Point(ShopRegistry.layoutPosition(index));
    this.level = level;
    this.index = index;
    this.idleSprite = new AnimatedActor(this.idleFrames);

    this.idleSprite.switchFrameSet(level);
    this.idleSprite.setTransform(8733);
    // Idle, construction and shadow sprites share one centre, origin plus cellSize; with a 512x256
    // cell that is origin + (512, 256).
    this.idleSprite.setWorldPos(origin.x + RanchAttraction.cellSize.x, origin.y + RanchAttraction.cellSize.y);
    // A random start frame in 0..500 keeps neighbouring idle sprites from animating in step.
    this.idleSprite.setFrameIndex(MersenneTwister.nextRange(0, 500));
    this.rightSprite = new AnimatedActor((short)16563);
    this.rightSprite.setTransform(6251);
    // The right sprite sits at three quarters of the doubled cell width on the doubled height; a
    // 512x256 cell gives +768, +512, and the left sprite below gives +256, +512.
    this.rightSprite.setWorldPos(origin.x + (int)((float)(RanchAttraction.cellSize.x * 2) * 0.75F), origin.y + RanchAttraction.cellSize.y * 2);
    this.leftSprite = new AnimatedActor((short)16561);
    this.leftSprite.setTransform(6251);
    this.leftSprite.setWorldPos(origin.x + (int)((float)(RanchAttraction.cellSize.x * 2) * 0.25F), origin.y + RanchAttraction.cellSize.y * 2);
    this.lastPoint = new Point();
    this.attractSprite = new AnimatedActor(this.finishFrames);
    this.attractSprite.setWorldPos(origin.x + RanchAttraction.cellSize.x, origin.y + RanchAttraction.cellSize.y);
    this.attractSprite.switchFrameSet(0);
    this.shadowSprite = new AnimatedActor((short)16507);
    this.shadowSprite.setWorldPos(origin.x + RanchAttraction.cellSize.x, origin.y + RanchAttraction.cellSize.y);
    this.shadowSprite.visible = false;
    Point timerPos = new Point(this.rightSprite.getWorldPos());
    // The timer floats 63 units above the right sprite.
    timerPos.y -= 63;
    this.timerSprite = new SpriteAnimator(new AnimationClip(2685, 6, 12, true), false);
    this.timerSprite.scale = this.finishDelay;
    this.timerSprite.moveTo(timerPos);
    this.pulse = new EasedValue(0, 30);
    this.wobble = new EnvelopeGenerator(10);
    this.glow = new EasedValue(255, 15, 2);
    this.wasReady = false;
    this.boosted = false;
    this.hitRect = new Rect2();
    CellarSlot[] cellars = GameData.getRanch().attractions;

    // Takes the first CellarSlot whose attractionNr equals index, and the break stops the search
    // there.
    for (int i = 0; i < cellars.length && this.attraction == null; ++i) {
      if (cellars[i].attractionNr == this.index) {
        this.attraction = cellars[i];
        break;
      }
    }

    // Runs last because it needs both attraction and leftSprite to be set.
    this.refreshReady();
  }

  /**
   * Returns the same world point as leftSprite's position, e.g. layout + (256, 512) for a 512x256
   * cell, and creates cellSize if no instance has done so.
   */
  public static Point slotPosition(int index) {
    Point position = new Point(ShopRegistry.layoutPosition(index));
    if (RanchAttraction.cellSize == null)
      RanchAttraction.cellSize = new Point(baseWidth, baseHeight);

    position.x += (int)((float)(RanchAttraction.cellSize.x * 2) * 0.25F);
    position.y += (int)((float)(RanchAttraction.cellSize.y * 2) * 1.0F);
    return position;
  }

  /**
   * The comparison is strict, so the cooldown is still running in the very second equal to the
   * timestamp.
   */
  private boolean isCooldownOver() {
    return CurrencyTracker.getElapsedSeconds() > this.attraction.timestamp;
  }

  public final int getIndex() {
    return this.index;
  }

  /**
   * Does nothing unless the attraction is in the cellar. The cost is taken before the
   * timestamp is overwritten below, since it depends on the old timestamp.
   */
  public final void finishAttraction() {
    if (this.attraction.isUnderConstruction) {
      int cost = this.computeCost();
      GameData.spend(0, cost, 0, "Finish ranch attraction");
      CurrencyTracker.enqueue(ServiceConfig.ellaTecService.createFinishAttractionRequest(ServiceConfig.dataSet.sessionId, (short)this.index, cost));
      this.attraction.isUnderConstruction = false;
      // Starts the first payout cooldown from the template's payoutTime for this level.
      this.attraction.timestamp = CurrencyTracker.getElapsedSeconds() + (long)(GameData.template.attractions[this.level]).payoutTime;
      // The shadow sprite is made visible and restarted at frame 0.
      this.shadowSprite.visible = true;
      this.shadowSprite.setFrameIndex(0);
      ActionQueue.scheduleWithDefault(1425);
    }

  }

  public final void tick(int delta) {
    // Nothing animates, including the readiness checks below, while both sprites lie outside the
    // last hitRect.
    if (this.attractSprite.intersects(this.hitRect) || this.idleSprite.intersects(this.hitRect)) {
      this.attractSprite.advance(delta);
      this.shadowSprite.advance(delta);

      this.idleSprite.advance(delta);
      this.rightSprite.advance(delta);
      this.leftSprite.advance(delta);
      this.wobble.advance((long)delta);
      this.pulse.step();
      // The pulse eases between 0 and 255 and drives the timer's alpha, so it fades in and out.
      this.timerSprite.alpha = this.pulse.value;
      this.timerSprite.scale = this.finishDelay + this.wobble.currentLevel;
      this.timerSprite.tick(delta);
      this.glow.advance(delta);
      this.idleSprite.opacity = this.glow.value;
      // While boosted, the glow moves back and forth: once it settles on a target above 200 it
      // heads to 128, and once it settles below 200 it heads back to 255.
      if (this.boosted) {
        if (this.glow.target > 200 && !this.glow.isChanging())
          this.glow.setTarget(128);

        if (this.glow.target < 200 && !this.glow.isChanging())
          this.glow.setTarget(255);
      }

      // Becoming ready fades the timer in and makes it visible. A restarted cooldown only fades it
      // to alpha 0, and visible stays true.
      if (!this.wasReady) {
        if (this.isCooldownOver()) {
          this.wasReady = true;
          this.pulse.setTarget(255);
          this.timerSprite.visible = true;
        }
      } else if (!this.isCooldownOver()) {
        this.wasReady = false;
        this.pulse.setTarget(0);
      }

      // While under construction, frame set 1 shows once the finish time is reached and set 0
      // shows before that.
      if (this.attraction.isUnderConstruction)
        if (CurrencyTracker.getElapsedSeconds() >= this.attraction.timestamp)
          this.attractSprite.switchFrameSet(1);
        else
          this.attractSprite.switchFrameSet(0);

    }
  }

  public final void setSlot(int id, int slot) {
    this.slots[slot] = id;
  }

  public final void draw(int side, Point cameraOrigin) {
    // The hitRect is rebuilt only for this parity, so tick keeps the rectangle from the last
    // matching draw.
    if (this.parity == side) {
      // screen area around the camera, widened by the margin
      this.hitRect.left = cameraOrigin.x - RanchAttraction.margin;
      this.hitRect.top = cameraOrigin.y - RanchAttraction.margin;
      // 640x384 plus a 160 margin on every side gives a 960x704 rectangle.
      this.hitRect.right = this.hitRect.left + 640 + RanchAttraction.margin * 2;
      this.hitRect.bottom = this.hitRect.top + 384 + RanchAttraction.margin * 2;
      if (this.attractSprite.intersects(this.hitRect) || this.idleSprite.intersects(this.hitRect)) {
        if (this.attraction.isUnderConstruction) {
          this.attractSprite.drawRotated(cameraOrigin, 0);
          // remaining can be zero or negative after the deadline, and the text is then skipped.
          long remaining = this.attraction.timestamp - CurrencyTracker.getElapsedSeconds();
          String text = CurrencyTracker.formatTime((int)remaining);
          Point textPos = this.attractSprite.getWorldPos();
          // Moving left by 213, half of the 426-wide text box, centres the text on the sprite.
          textPos.x -= 213;
          if (remaining > 0L)
            SpriteCache.drawText(textPos.x - cameraOrigin.x, textPos.y - cameraOrigin.y, 426, 64, text + "", 2, 0, 99, true);

        } else {
          this.idleSprite.drawAt(cameraOrigin);
          if (this.level > 0) {
            this.rightSprite.drawAt(cameraOrigin);
            this.leftSprite.drawAt(cameraOrigin);
            this.timerSprite.drawAt(cameraOrigin);
            // Only during the five seconds after an early collect does the time to the next payout
            // show above the right sprite.
            if (this.holdUntil > CurrencyTracker.getElapsedSeconds()) {
              int seconds = (int)(this.attraction.timestamp - CurrencyTracker.getElapsedSeconds());
              if (seconds > 0) {
                String text = CurrencyTracker.formatTime(seconds);
                Point textPos = this.rightSprite.getWorldPos();
                textPos.x -= 213;
                textPos.y -= 65;
                SpriteCache.drawText(textPos.x - cameraOrigin.x, textPos.y - cameraOrigin.y, 426, 12, text + "", 2, 0, 99, true);
              }
            }
          }
        }

        this.shadowSprite.drawAt(cameraOrigin);
      }
    }

    // Stored on every call, even when the parity does not match.
    this.lastPoint = cameraOrigin;
  }

  public final boolean isAttracting() {
    return this.attraction.isUnderConstruction;
  }

  public final boolean isSlotFilled(int slot) {
    return this.slots[slot] > 0;
  }

  public final boolean touchesIdle(Rect2 rect) {
    return this.idleSprite.intersects(rect);
  }

  public final boolean touchesFlyer(Rect2 rect) {
    // Level 0 never hits, because the side and timer sprites are not drawn at that level.
    return this.level > 0 && (this.rightSprite.intersects(rect) || this.timerSprite.intersects(rect));
  }

  public final int getLevel() {
    return this.level;
  }

  public final void collect() {
    // When the cooldown is over, the next cooldown starts and each animal bound to this attraction
    // whose own timestamp has passed adds its crownPayout; two ready animals worth 10 each give a
    // bonus of 20.
    if (this.isCooldownOver()) {
      this.attraction.timestamp = CurrencyTracker.getElapsedSeconds() + (long)(GameData.template.attractions[this.level]).payoutTime;
      NestSlot[] nests = GameData.getRanch().animals;
      int bonus = 0;

      for (int i = 0; i < nests.length; ++i)
        if (nests[i].attractionNr == this.index && CurrencyTracker.getElapsedSeconds() >= nests[i].timestamp)
          bonus += (GameData.template.animals[nests[i].animalType]).crownPayout;

      // timerSprite world position minus the last camera origin gives a screen position for the
      // floating label.
      Point labelPos = this.timerSprite.getPosition();
      labelPos.x -= this.lastPoint.x;
      labelPos.y -= this.lastPoint.y;
      HudCounters.addLabel(bonus, labelPos.x, labelPos.y);
      CurrencyTracker.enqueue(ServiceConfig.ellaTecService.createCollectAttractionRequest(ServiceConfig.dataSet.sessionId, (short)this.index));
      CurrencyTracker.logSpend(bonus, 0, 0, "");
    } else {
      // Too early: opens the five-second countdown display and plays track 19, with a channel
      // parameter of level - 1.
      this.holdUntil = CurrencyTracker.getElapsedSeconds() + 5L;
      MusicPlayer.switchTrack(19, 0, true, true);
      MusicPlayer.setChannelParam(0, this.level - 1);
      MusicPlayer.stopAll();
    }

  }

  public final void clearSlot(int slot) {
    this.slots[slot] = -1;
  }

  public final boolean touchesRight(Rect2 rect) {
    // Level 0 never hits. It tests leftSprite.
    return this.level > 0 && this.leftSprite.intersects(rect);
  }

  /**
   * Returns computeDailyReward's result for the remaining seconds: the cost of finishing now.
   * Once the time has run out it returns 0 without calling it.
   */
  public final int computeCost() {
    long remaining = Math.max(0L, this.attraction.timestamp - CurrencyTracker.getElapsedSeconds());
    return remaining > 0L ? CurrencyTracker.computeDailyReward((int)remaining, GameData.template.settings.buildTimeCostAttraction) : 0;
  }

  public final void reset() {
    // Returns the slot to level 0 without a timer, and the idle sprite's frame set follows the new
    // level.
    this.attraction.attractionType = 0;
    this.attraction.timestamp = 0L;
    this.attraction.isUnderConstruction = false;
    this.level = 0;
    this.idleSprite.switchFrameSet(this.level);

    for (int i = 0; i < this.slots.length; ++i)
      this.slots[i] = -1;

  }

  /**
   * Only ever hides leftSprite. It does so when no cellar is found for this floor and every
   * cellarState slot on this floor is isDelivered.
   */
  public final void refreshReady() {
    // Once leftSprite is hidden, this check skips all further work.
    if (this.leftSprite.visible && GameData.findNextUpgrade(this.attraction.attractionNr) == null) {
      CurrencyTracker.getElapsedSeconds();

      for (int i = 0; i < GameData.ranch.animals.length; ++i)
        if (GameData.ranch.animals[i].attractionNr == this.attraction.attractionNr && !GameData.ranch.animals[i].isDelivered)
          return;

      this.leftSprite.visible = false;
    }

  }

  public final void setBoosted(boolean boosted) {
    // A level-0 attraction is never boosted. The glow targets 128 while boosted and 255 otherwise,
    // and tick then keeps a boosted glow moving.
    this.boosted = boosted && this.level > 0;
    this.glow.setTarget(this.boosted ? 128 : 255);
  }
}
