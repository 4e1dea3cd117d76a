/*
 * Hosts the stage as a minigame. The constructor sets the screen-to-board divisors and starts
 * StageController with the inherited score, and each frame advances the stage and then the UI.
 * Events from the first pointer are converted to board coordinates and forwarded to the stage,
 * with taps on the shared sprite routed to updateHud instead.
 */
package game.scene3;

import app.economy.FloatingTextLayer;
import app.effects2.SpriteHolder;
import app.effects2.UiController;
import c.a.a.a.d.KeyInput;
import app.minigame4.MinigameBase;
import app.minigame4.MinigameManager;
import app.render.tiles.TileCache;
import game.scene.stage2.StageController;
import game.scene.tiles.TileSize;

public final class GameScene extends MinigameBase {
   public boolean active;

   public GameScene(int id, int mode) {
      super(id, mode);
      MinigameManager.handleEvent(9, -1);
      FloatingTextLayer.advanceTimers(FloatingTextLayer.defaultTimerValue);
      TileSize.tileWidth = 51;
      // Screen x is divided by 51 and screen y by 87. For example, x 1020 becomes 20 plus
      // TileCache.offsetX.
      TileSize.tileHeight = 87;
      TileSize.tileLocked = false;
      StageController.init(this.score);
      this.active = true;
   }

   @Override
   public final void release() {
      StageController.release();
      super.release();
   }

   @Override
   public final void addElapsed(int delta) {
      super.addElapsed(delta);
      StageController.update(delta);
      UiController.update(delta);
      // Key 1 does the same as tapping the shared sprite.
      if (KeyInput.isPressed(1)) {
         StageController.updateHud();
      }

      // The finish event is sent on every update for as long as the phase stays at 6.
      if (StageController.isFinished()) {
         MinigameManager.handleEvent(1, this.gameId);
      }

   }

   @Override
   public final void onPress(int x, int y, int pointer) {
      // Only a pointer of 0 or lower is handled, so a second finger is ignored.
      if (pointer <= 0) {
         int boardX = x / TileSize.tileWidth + TileCache.offsetX;
         int boardY = y / TileSize.tileHeight + TileCache.offsetY;
         // The sprite is tested in board coordinates, and a hit on it takes priority over the
         // stage's tap handling.
         if (SpriteHolder.sprite.contains(boardX, boardY)) {
            StageController.updateHud();
         } else {
            StageController.handleTap(boardX, boardY);
         }
      }

   }

   @Override
   public final void draw() {
      UiController.render();
      super.draw();
   }

   @Override
   public final void setState(int state) {
      super.setState(state);
   }

   @Override
   public final void onRelease(int x, int y, int pointer) {
      if (pointer <= 0) {
         x = x / TileSize.tileWidth + TileCache.offsetX;
         y = y / TileSize.tileHeight + TileCache.offsetY;
         StageController.onRelease(x, y);
      }

   }

   /**
    * Drag events move the carry through StageController.moveTo; release events end it.
    */
   @Override
   public final void onDrag(int x, int y, int pointer) {
      if (pointer <= 0) {
         x = x / TileSize.tileWidth + TileCache.offsetX;
         y = y / TileSize.tileHeight + TileCache.offsetY;
         StageController.moveTo(x, y);
      }

   }
}
