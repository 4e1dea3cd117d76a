/*
 * Shows one timed item placed in an attraction's layout slot. ItemData supplies the attraction
 * number, type, id and end timestamp, and SlotInfo supplies the offset and image. The constructor
 * picks one frame id from each of two tables by type and id, then positions the sprites relative
 * to the attraction's layout position. update runs only inside the hitRect that draw last
 * computed: it sets ready while the end time is still ahead, dims the sprite to 85 meanwhile,
 * shows the label, and hides the item once ShopRegistry reports the slot ready. draw renders the
 * sprite, the label and a centred countdown.
 */
package app.game.ranch;

import app.anim.curve.EasedValue;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.game.battle.EventLog;
import app.game.hud.panel.ShopRegistry;
import app.geom.Rect2;
import app.geometry.Point;
import app.ellatec.soap.ItemData;
import app.ellatec.soap.SlotInfo;
import app.render.TextLayout;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.util.StringTable;
import app.view.camera.Viewport;

public final class RanchTimedItem {
  private SlotInfo layout;
  private ItemData info;
  private static int margin;
  /**
   * slotOrder[itemType]: types 0 and 1 swap to 1 and 0, and types 2 to 5 map to themselves.
   */
  public int kind;
  private int iconY;
  private int category;
  private int iconX;
  private int variant;
  private AnimatedActor labelSprite;
  /**
   * Starts as a copy of info.timestamp; restartTimer changes only this copy.
   */
  private long endTime;
  private AnimatedActor mainSprite;
  /**
   * True while the current elapsed seconds are still before endTime.
   */
  private boolean ready;
  private Viewport bonusSprite;
  private Viewport bonusEffect;
  private boolean started;
  private Point anchor;
  private Point pos;
  private Rect2 hitRect;
  private int slot;
  /**
   * attractionNr % 2, matched against draw's side argument.
   */
  private int side;
  private int frame;
  private EasedValue glowPulse;
  private static int[] slotOrder = new int[]{1,0,2,3,4,5};
  /**
   * Rows are indexed by itemType and columns by itemId. An itemId past the end of its row throws
   * ArrayIndexOutOfBoundsException in the constructor.
   */
  public static short[][] frameTable = new short[][] {
      {16566,16567,16568},
      {15709},
      {15695,15700,15702,15711,15715,15719,15720,15722,15725,15730,
          15696,15697,15698,15699,15701,15703,15704,15705,15706,15707,
          15708,15710,15712,15713,15714,15716,15717,15718,15721,15724,
          15726,15727,15728,15729,15731,15732,15733,15734,15735,15736},
      {15737,15746,15747,15748,15757,15761,15762,15759,15738,15739,
          15740,15741,15742,15743,15744,15745,15749,15750,15752,15753,
          15754,15755,15756,15758,15759,15760,15763,15764,15766,15767,
          15768,15770,15771,15772,15777},
      {16518,16519,16520,16521,16522,16523,16524,16525,16526,16527,
          16528,16529,16530,16531,16532,16533,-291,15779,15780,15781,
          15782,15783,15784,15790,15785,15786,15787,15788,15789,15791,
          15792,15793,15794,15795,15796,15797,15798,15799,15800,15801,
          15802,15803,15804,15805,15806,15807,15808,15809,15810,15811,
          15812,15813,15814,15815,15816,15817,15818},
      {15832,15851,16534,16535,16536,16537,16538,15833,15834,15835,
          15836,15837,15838,15839,15840,15841,15842,15843,15844,15847,
          15848,15849,15850,15845,15846,15852,15853,15854,15855,15856,
          15857,15819,15820,15821,15822,15823,15824,15825,15827,15828,
          15829,15826,15830,15831}};
  /**
   * Indexed the same way as frameTable, and supplies the sprite's second frame set.
   */
  public static short[][] frameTableBackup = new short[][] {
      {16566,16567,16568},
      {15709},
      {15695,15700,15702,15711,15715,15719,15720,15722,15725,15730,
          15696,15697,15698,15699,15701,15703,15704,15705,15706,15707,
          15708,15710,15712,15713,15714,15716,15717,15718,15721,15724,
          15726,15727,15728,15729,15731,15732,15733,15734,15735,15736},
      {15737,15746,15747,15748,15757,15761,15762,15759,15738,15739,
          15740,15741,15742,15743,15744,15745,15749,15750,15752,15753,
          15754,15755,15756,15758,15759,15760,15763,15764,15766,15767,
          15768,15770,15771,15772,15777},
      {16518,16519,16520,16521,16522,16523,16524,16525,16526,16527,
          16528,16529,16530,16531,16532,16533,-291,15779,15780,15781,
          15782,15783,15784,15790,15785,15786,15787,15788,15789,15791,
          15792,15793,15794,15795,15796,15797,15798,15799,15800,15801,
          15802,15803,15804,15805,15806,15807,15808,15809,15810,15811,
          15812,15813,15814,15815,15816,15817,15818},
      {15832,15851,16534,16535,16536,16537,16538,15833,15834,15835,
          15836,15837,15838,15839,15840,15841,15842,15843,15844,15847,
          15848,15849,15850,15845,15846,15852,15853,15854,15855,15856,
          15857,15819,15820,15821,15822,15823,15824,15825,15827,15828,
          15829,15826,15830,15831}};

  public RanchTimedItem(ItemData info, SlotInfo layout) {
    margin = 160;
    this.side = info.attractionNr % 2;
    this.kind = RanchTimedItem.slotOrder[info.itemType];
    this.pos = new Point();
    this.hitRect = new Rect2();
    this.info = info;
    this.slot = this.info.attractionNr;
    this.anchor = new Point(ShopRegistry.layoutPosition(this.slot));
    this.category = this.info.itemType;
    this.variant = this.info.itemId;
    this.frame = 0;
    this.layout = layout;
    this.started = false;
    this.endTime = info.timestamp;
    this.labelSprite = new AnimatedActor((short)14573);
    this.labelSprite.setTransform(4881);
    // Frame set 0 comes from frameTable and set 1 from frameTableBackup; update returns the sprite
    // to set 0 when set 1 finishes.
    short[] frames = new short[] {RanchTimedItem.frameTable[this.category][this.variant], RanchTimedItem.frameTableBackup[this.category][this.variant]};
    this.mainSprite = new AnimatedActor(frames);
    this.mainSprite.switchFrameSet(0);
    // The image id is derived from layout.itemType, and its texture width and height are stored as
    // iconX and iconY.
    int imageId = this.layout.itemType + 9290;
    this.mainSprite.setTransform(imageId);
    // A random start frame in 0..1000 keeps items from animating in step.
    this.mainSprite.setFrameIndex(MersenneTwister.nextRange(0, 1000));
    this.iconX = TextureManager.getWidth(imageId);
    this.iconY = TextureManager.getHeight(imageId);
    this.updatePositions();
    // The difference is cast to int, and this step runs only while time remains and demo mode is
    // off.
    if ((int)(this.endTime - CurrencyTracker.getElapsedSeconds()) > 0 && !EventLog.isDemoMode()) {
      StringTable.getString(3670033);
      int slotIndex = this.slot;
      int layoutId = this.layout.slotId;
      CurrencyTracker.onResume();
    }

  }

  /**
   * Called on every update, so the sprites follow any change in the attraction's layout position.
   */
  private void updatePositions() {
    Point origin = ShopRegistry.layoutPosition(this.slot);
    this.pos.set(origin.x + this.layout.posX, origin.y + this.layout.posY);
    this.mainSprite.setWorldPos(this.pos);
    this.labelSprite.setWorldPos(this.pos);
  }

  public final int getVariant() {
    return this.variant;
  }

  public final boolean hitTest(Point point) {
    // A hidden sprite never hits, even when the point lies inside it.
    return this.mainSprite.containsPoint(point) && this.mainSprite.visible;
  }

  public final void update(int delta) {
    if (this.mainSprite.intersects(this.hitRect)) {
      this.ready = CurrencyTracker.getElapsedSeconds() < this.endTime;
      this.updatePositions();
      // An item still waiting is drawn at opacity 85, and a finished one at 255.
      int alpha = this.ready ? 85 : 255;
      this.mainSprite.opacity = alpha;
      this.mainSprite.advance(delta);
      this.labelSprite.visible = this.ready;
      this.labelSprite.advance(delta);
      if (this.mainSprite.frameSet.isFinished() && this.mainSprite.frameSetIndex == 1)
        this.mainSprite.switchFrameSet(0);

      if (this.bonusSprite != null) {
        this.bonusEffect.commitSelection();
        this.bonusSprite.commitSelection();
        this.glowPulse.step();
      }

      // The sprite stays hidden while ShopRegistry reports this attraction slot ready.
      this.mainSprite.visible = !ShopRegistry.isReady(this.slot);
    }
  }

  public final void draw(int side, Point cameraOrigin) {
    if (this.side == side) {
      // screen area around the camera, widened by the margin
      this.hitRect.left = cameraOrigin.x - margin;
      this.hitRect.top = cameraOrigin.y - margin;
      // The same 960x704 rectangle, from a 160 margin around the 640x384 view.
      this.hitRect.right = this.hitRect.left + 640 + margin * 2;
      this.hitRect.bottom = this.hitRect.top + 384 + margin * 2;
      if (this.mainSprite.intersects(this.hitRect)) {
        this.mainSprite.drawRotated(cameraOrigin, 0);
        this.labelSprite.drawRotated(cameraOrigin, 0);
        // Clamped at 0 by getRemainingTime, so nothing is printed after the end time.
        int remaining = (int)this.getRemainingTime();
        if (remaining > 0) {
          int targetX = this.labelSprite.getTargetPos().x;
          int targetY = this.labelSprite.getTargetPos().y;
          int textX = this.labelSprite.getWorldPos().x - cameraOrigin.x;
          // The text sits above the label by its target y plus 13.
          int textY = this.labelSprite.getWorldPos().y - cameraOrigin.y - targetY - 13;
          String text = CurrencyTracker.formatTime(remaining);
          // Subtracting half the measured width centres the text on the label's x.
          SpriteCache.drawText(textX - TextLayout.measureWidth(text, 2) / 2, textY, TextLayout.measureWidth(text, 2), 65536, text, 2, 0, 65536, true);
        }
      }

    }
  }

  public final long getRemainingTime() {
    return Math.max(0L, this.endTime - CurrencyTracker.getElapsedSeconds());
  }

  public final ItemData getInfo() {
    return this.info;
  }

  public final SlotInfo getOwner() {
    return this.layout;
  }

  public final void restartTimer() {
    // With endTime set to now, getRemainingTime returns 0 and the next update clears ready,
    // restoring full opacity.
    this.endTime = CurrencyTracker.getElapsedSeconds();
    int slotIndex = this.slot;
    int layoutId = this.layout.slotId;
    CurrencyTracker.onResume();
  }

  public final int getSlot() {
    return this.slot;
  }

  public final boolean isReady() {
    return this.ready;
  }
}
