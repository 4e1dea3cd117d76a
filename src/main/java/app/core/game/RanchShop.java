/*
 * Shows a ranch shop on a tile and drives its order cycle from the EventData record whose shopNr
 * equals the shop index. While the order is under construction, a worker sprite and a countdown
 * are drawn; completeConstruction ends that phase and starts a production timer. update compares
 * the elapsed seconds with order.finishTime and fades a ready effect in or out. collect pays out
 * and restarts the timer. As in the building class, render stores the camera rectangle in
 * touchArea and update reuses it, and render also saves the camera for collect's screen-space
 * label.
 */
package app.core.game;

import app.core.state.ActionQueue;
import app.core.state.HudLabels;
import app.core.state.MersenneRandom;
import app.core.client.game.state.ScreenRenderer;
import app.core.state.ServerConfig;
import app.game.soap.EventData;
import app.interpolation.Interpolator;
import app.media.AnimatedSprite;
import app.media.AnimationFrame;
import app.media.Sprite;
import app.ranch.buildings.TileLayer;
import app.synth.table.TableStepper;
import b.a.a.d.p.geometry.Rect2;
import game.fog.FogGrid;
import app.geom2.Vector2i;

public final class RanchShop {
   private static boolean initialized;
   private static int gridWidth = 512;
   private static int gridHeight = 256;
   private static Vector2i gridSize = null;
   private static int viewMargin;
   private int shopIndex;
   private int rowParity;
   private int effectId;
   private boolean leftSide;
   private int level;
   private long lastTick;
   private EventData order;
   private short[] workerSpriteIds;
   private Sprite bodySprite;
   private Sprite roofSprite;
   private Sprite workerSprite;
   private Sprite signSprite;
   private AnimatedSprite animation;
   private Interpolator timer;
   private TableStepper ticker;
   private boolean isReady;
   private Rect2 touchArea;
   private Vector2i lastMouse;
   private short[] spriteIds = new short[]{16607, 16608, 16609, 16172};

   public RanchShop(int shopIndex, int level) {
      this.workerSpriteIds = new short[]{16610, 16611, 16612};
      this.effectId = 27852;
      // The first shop fixes viewMargin and, if the tutorial is done, halves the grid to 256x128.
      // The shared gridSize is built once from those values.
      if (!initialized) {
         viewMargin = 640;
         initialized = true;
         if (ServerConfig.tutorialDone) {
            gridWidth /= 2;
            gridHeight /= 2;
         }
      }

      this.leftSide = shopIndex % 4 == 0 || shopIndex % 4 == 1;
      this.rowParity = shopIndex % 2;
      this.lastTick = 0L;
      if (gridSize == null) {
         gridSize = new Vector2i(gridWidth, gridHeight);
      }

      Vector2i origin = new Vector2i(TileLayer.indexToPoint(shopIndex));
      this.level = level;
      this.shopIndex = shopIndex;
      this.bodySprite = new Sprite(this.spriteIds);
      this.bodySprite.setFrame(level);
      this.bodySprite.setTransform(level + 9356);
      this.bodySprite.setPosition(origin.x + gridSize.x, origin.y + gridSize.y);
      this.bodySprite.setAnimationSpeed(MersenneRandom.nextRange(0, 500));
      this.roofSprite = new Sprite((short)16560);
      this.roofSprite.setTransform(6251);
      // With the 512x256 grid the roof sits at the tile point plus (384, 320), which is 75% of the
      // width and 125% of the height.
      this.roofSprite.setPosition(origin.x + (int)((float)gridSize.x * 0.75F), origin.y + (int)((float)gridSize.y * 1.25F));
      this.lastMouse = new Vector2i();
      this.workerSprite = new Sprite(this.workerSpriteIds);
      this.workerSprite.setPosition(origin.x + gridSize.x, origin.y + gridSize.y);
      this.workerSprite.setFrame(0);
      this.signSprite = new Sprite((short)16612);
      this.signSprite.setPosition(origin.x + gridSize.x, origin.y + gridSize.y);
      this.signSprite.visible = false;
      Vector2i effectPos = new Vector2i(this.roofSprite.getPosition());
      // The ready effect is placed 161 units above the roof anchor.
      effectPos.y -= 161;
      this.animation = new AnimatedSprite(new AnimationFrame(2685, 6, 12, true), false);
      this.animation.scale = this.effectId;
      this.animation.setPosition(effectPos);
      this.timer = new Interpolator(0, 30);
      this.ticker = new TableStepper(10);
      this.isReady = false;
      this.touchArea = new Rect2();
      EventData[] shops = GameContext.getCache().shops;

      // The loop stops at the first shop whose shopNr matches, so if there are duplicates the
      // earliest entry is used.
      for(int i = 0; i < shops.length && this.order == null; ++i) {
         if (shops[i].shopNr == this.shopIndex) {
            this.order = shops[i];
         }
      }

   }

   // Returns -1 when no shop item belongs to this shop
   private int lookupTypeId() {
      int typeId = -1;
      int i = 0;

      while(true) {
         if (i >= GameContext.cache.shopItems.length) {
            // The id found is returned through a short cast, so only ids inside the short range
            // come back unchanged.
            return (short)typeId;
         }

         if (GameContext.cache.shopItems[i].group == this.shopIndex) {
            typeId = GameContext.cache.shopItems[i].typeId;
            return (short)typeId;
         }

         ++i;
      }
   }

   public final int getShopIndex() {
      return this.shopIndex;
   }

   public final void completeConstruction() {
      // Does nothing once the order has left the construction phase.
      if (this.order.isUnderConstruction) {
         // The cost is read before the deadline is replaced below, because costToFinish measures
         // the time left until the current order.finishTime.
         int cost = this.costToFinish();
         GameContext.log(0, cost, 0, "Finished ranch shop");
         // The request carries this shop's number and the finishing cost just computed.
         ScreenRenderer.submitImmediate(ServerConfig.ellaTecService.buildShopRequest(ServerConfig.gameData.shopState, (short)this.shopIndex, cost));
         this.order.isUnderConstruction = false;
         int typeId = this.lookupTypeId();
         // Starts production: finishTime becomes the current elapsed seconds plus the duration of
         // the item that lookupTypeId returns.
         this.order.finishTime = ScreenRenderer.getElapsedSeconds() + (long)GameContext.itemData.items[typeId].duration;
         this.signSprite.visible = true;
         this.signSprite.setAnimationSpeed(0);
         ActionQueue.registerDefault(1425);
      }

   }

   public final void update(int delta) {
      // Either sprite meeting the last rectangle written by render is enough to run the frame.
      if (this.workerSprite.draw(this.touchArea) || this.bodySprite.draw(this.touchArea)) {
         this.workerSprite.advance(delta);
         this.signSprite.advance(delta);
         this.bodySprite.advance(delta);
         this.roofSprite.advance(delta);
         this.timer.advance();
         this.ticker.advance((long)delta);
         this.animation.alpha = this.timer.value;
         // The effect's scale starts at effectId and moves with the ticker's current value.
         this.animation.scale = this.effectId + this.ticker.value;
         this.animation.update(delta);
         // isReady latches the overdue state: crossing the deadline raises the effect alpha target
         // to 255 and shows the effect. Dropping back, for example after collect, lowers the
         // target to 0 but leaves the effect visible.
         if (!this.isReady) {
            if (this.isOverdue()) {
               this.isReady = true;
               this.timer.setTarget(255);
               this.animation.visible = true;
            }
         } else if (!this.isOverdue()) {
            this.isReady = false;
            this.timer.setTarget(0);
         }

         if (this.order.isUnderConstruction) {
            // This uses >= while isOverdue uses >. With finishTime 100 and elapsed 100, the worker
            // already shows frame 1 but the shop is not yet overdue.
            if (ScreenRenderer.getElapsedSeconds() >= this.order.finishTime) {
               this.workerSprite.setFrame(1);
            } else {
               this.workerSprite.setFrame(0);
            }
         }
      }

   }

   public final void render(int parity, Vector2i camera) {
      // The rectangle is stored even when nothing is drawn, and update depends on it.
      if (this.rowParity == parity && this.leftSide) {
         this.touchArea.left = camera.x - viewMargin;
         this.touchArea.top = camera.y - viewMargin;
         this.touchArea.right = this.touchArea.left + 1280 + viewMargin * 2;
         this.touchArea.bottom = this.touchArea.top + 768 + viewMargin * 2;
         if (this.workerSprite.draw(this.touchArea) || this.bodySprite.draw(this.touchArea)) {
            if (this.order.isUnderConstruction) {
               this.workerSprite.drawLayers(camera, 0);
               // The countdown box starts 118 units left of the sprite and is 236 wide, so it is
               // centred on the sprite's x; no text is drawn once the time is used up.
               long remaining = this.order.finishTime - ScreenRenderer.getElapsedSeconds();
               String label = ScreenRenderer.formatDuration((int)remaining);
               Vector2i labelPos = this.workerSprite.getPosition();
               labelPos.x -= 118;
               if (remaining > 0L) {
                  FogGrid.drawText(labelPos.x - camera.x, labelPos.y - camera.y, 236, 64, "" + label, 2, 0, 99, true);
               }
            } else {
               this.bodySprite.draw(camera);
               // Level 0 shops draw only the body: no roof, no effect and no countdown.
               if (this.level > 0) {
                  this.roofSprite.draw(camera);
                  this.animation.drawAt(camera);
                  int remaining = (int)(this.order.finishTime - ScreenRenderer.getElapsedSeconds());
                  if (remaining > 0) {
                     String label = ScreenRenderer.formatDuration(remaining);
                     Vector2i labelPos = this.roofSprite.getPosition();
                     labelPos.x -= 118;
                     // The finished-shop countdown sits 54 units above the roof anchor in a box 25
                     // high, with the same 236-wide centring.
                     labelPos.y -= 54;
                     FogGrid.drawText(labelPos.x - camera.x, labelPos.y - camera.y, 236, 25, "" + label, 2, 0, 99, true);
                  }
               }
            }

            this.signSprite.draw(camera);
         }
      }

      // Saved on every call, even for rows that are skipped, so collect can turn world positions
      // into screen positions.
      this.lastMouse = camera;
   }

   public final boolean isOverdue() {
      return ScreenRenderer.getElapsedSeconds() > this.order.finishTime;
   }

   public final boolean overlaps(Rect2 area) {
      // Shops that render never draws, because their leftSide is false, never report an overlap.
      return this.leftSide && (this.roofSprite.draw(area) || this.bodySprite.draw(area));
   }

   public final int getLevel() {
      return this.level;
   }

   public final void collect() {
      int typeId = this.lookupTypeId();
      int iconId = GameContext.itemData.items[typeId].iconId;
      Vector2i labelPos = this.animation.getPosition();
      // Subtracting the last camera turns the effect's world position into the screen position
      // used for the score label.
      labelPos.x -= this.lastMouse.x;
      labelPos.y -= this.lastMouse.y;
      HudLabels.addScoreLabel(iconId, labelPos.x, labelPos.y);
      // Unlike completeConstruction, this request is sent without a cost argument.
      ScreenRenderer.submitImmediate(ServerConfig.ellaTecService.buildShopRequest(ServerConfig.gameData.shopState, (short)this.shopIndex));
      ScreenRenderer.logCurrencyChange(iconId, 0, 0, "");
      // Restarting the timer makes isOverdue false again, so the next update fades the ready
      // effect out.
      this.order.finishTime = ScreenRenderer.getElapsedSeconds() + (long)GameContext.itemData.items[typeId].duration;
   }

   public final boolean isBusy() {
      return this.order.isUnderConstruction;
   }

   public final int costToFinish() {
      // Remaining time is clamped at zero. With finishTime 500 and 380 seconds elapsed, 120
      // seconds are priced at rates.y; after the deadline the cost is 0.
      long remaining = Math.max(0L, this.order.finishTime - ScreenRenderer.getElapsedSeconds());
      if (remaining > 0L) {
         int reward = ScreenRenderer.getRewardForSeconds((int)remaining, GameContext.itemData.rates.y);
         return reward;
      } else {
         return 0;
      }
   }
}
