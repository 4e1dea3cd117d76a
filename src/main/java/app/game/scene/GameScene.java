/*
 * Connects the minigame framework's callbacks to StageController and Hud. The constructor sets the
 * pointer divisors in TileConfig and starts the stage. Each frame advances the stage and then the
 * HUD, and reports event 1 once the stage is finished. Callbacks from the primary pointer convert
 * coordinates to scene units and forward them as taps, drags and releases.
 */
package app.game.scene;

import app.currency.tracking.HudCounters;
import app.fx.pool.Backdrop;
import app.fx.pool.Hud;
import app.game.config.TileConfig;
import app.game.stage.StageController;
import app.input.KeyInput;
import app.minigame.MinigameBase;
import app.minigame.MinigameManager;
import app.render.cache.SpriteCache;

public final class GameScene extends MinigameBase {
public boolean running;

  public GameScene(int id, int option) {
    super(id, option);
    MinigameManager.handleEvent(9, -1);
    HudCounters.advance(HudCounters.STATE_ACTIVE);
    TileConfig.cellWidth = 136;
    TileConfig.cellHeight = 204;
    TileConfig.active = false;
    StageController.init(this.scoreState);
    this.running = true;
  }

  @Override
  public final void releaseResources() {
    // StageController.reset also clears the HUD, so it runs before the base class releases its
    // resources.
    StageController.reset();
    super.releaseResources();
  }

  @Override
  public final void advanceTime(int delta) {
    super.advanceTime(delta);
    StageController.update(delta);
    Hud.update(delta);
    // Key 1 counts as a miss, the same as tapping the backdrop.
    if (KeyInput.isKeyPressed(1)) {
      StageController.onMiss();
    }

    if (StageController.isFinished()) {
      MinigameManager.handleEvent(1, this.minigameId);
    }

  }

  @Override
  public final void onPointer(int x, int y, int pointer) {
    // Only pointer index 0 or below is handled; any other pointer is ignored.
    if (pointer <= 0) {
      // pointer position in scene coordinates
      int sceneX = x / TileConfig.cellWidth + SpriteCache.offsetX;
      int sceneY = y / TileConfig.cellHeight + SpriteCache.offsetY;
      if (Backdrop.background.containsPoint(sceneX, sceneY)) {
        StageController.onMiss();
      } else {
        StageController.onTap(sceneX, sceneY);
      }
    }

  }

  @Override
  public final void onPaint() {
    // The HUD is drawn first, and the base class paints after it.
    Hud.render();
    super.onPaint();
  }

  @Override
  public final void onCommand(int command) {
    super.onCommand(command);
  }

  @Override
  public final void onPointerMove(int x, int y, int pointer) {
    if (pointer <= 0) {
      int sceneX = x / TileConfig.cellWidth + SpriteCache.offsetX;
      int sceneY = y / TileConfig.cellHeight + SpriteCache.offsetY;
      StageController.onDrag(sceneX, sceneY);
    }

  }

  @Override
  public final void onPointerUp(int x, int y, int pointer) {
    if (pointer <= 0) {
      int sceneX = x / TileConfig.cellWidth + SpriteCache.offsetX;
      int sceneY = y / TileConfig.cellHeight + SpriteCache.offsetY;
      StageController.onPointerUp(sceneX, sceneY);
    }

  }
}
