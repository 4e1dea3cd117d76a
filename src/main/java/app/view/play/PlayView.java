/*
 * Runs the scrollable play screen on top of the minigame base. Construction resets Config and sets
 * up CameraScroller. Each tick applies held-key scrolling, pushes the camera origin into
 * GameScene, then updates Config and the scene. Pointer press, move and release go to
 * CameraScroller as drag start, drag and drag end.
 */
package app.view.play;

import app.currency.tracking.HudCounters;
import app.game.scene.layers.GameScene;
import app.minigame.MinigameBase;
import app.minigame.MinigameManager;
import app.view.scroll.CameraScroller;
import app.view.scroll.ScrollTimer;
import app.zoo.building.Config;

/**
 * The in-game play screen with a scrollable view.
 */
public final class PlayView extends MinigameBase {
  public boolean ready;

  public PlayView(int minigameId, int hotelLevel) {
    super(minigameId, hotelLevel);
    MinigameManager.handleEvent(9, -1);

    HudCounters.advance(HudCounters.STATE_ACTIVE);
    Config.reset();
    // init creates the scrollers that advanceTime and the pointer handlers use, so it must run
    // before either of them.
    CameraScroller.init();

    this.ready = true;
  }

  @Override
  public final void releaseResources() {
    Config.resetZooView();
    super.releaseResources();
  }

  @Override
    public final void advanceTime(int ticks) {
      super.advanceTime(ticks);
      ScrollTimer.update();
      // This runs after the key scroll, so this tick's key moves reach the origin before
      // GameScene.update.
      CameraScroller.syncViewPos();
      Config.update();

      GameScene.update(ticks);
      // Event 1 is sent with this minigame's id on each tick that Config stays closed.
      if (Config.isClosed()) {
        MinigameManager.handleEvent(1, this.minigameId);
      }
    }

  /**
   * Pointer-press handler, forwarded to CameraScroller.
   * wraps the camera-scroller's press routine.
   */
  @Override
    public final void onPointer(int rawX, int rawY, int pointerId) {
      CameraScroller.moveTo(pointerId, rawX, rawY);
    }

  @Override
  public final void onPaint() {
    GameScene.draw();
    // The scene is drawn first, so the base paint lands on top of it.
    super.onPaint();
  }

  @Override
  public final void onCommand(int command) {
    super.onCommand(command);
  }

  @Override
  public final void onPointerMove(int rawX, int rawY, int pointerId) {
    CameraScroller.nudge(pointerId, rawX, rawY);
  }

  @Override
  public final void onPointerUp(int rawX, int rawY, int pointerId) {
    // A tap goes to Config only if the release is less than 1500 by hypotFixed from the press
    // point. Pointer ids above 0 are ignored.
    CameraScroller.tapTo(pointerId, rawX, rawY);
  }
}
