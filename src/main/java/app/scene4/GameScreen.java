/*
 * Connects a BridalixGame session to the minigame framework. The constructor posts event 9, starts
 * the game and then initialises PointerInput. Each addElapsed() call applies scrolling first, then
 * ticks the game and the world. Pointer events go straight to PointerInput, and input is accepted
 * only while the game is playing.
 */
package app.scene4;

import app.economy.FloatingTextLayer;
import app.game.mapview.WorldRenderer;
import app.hud.BridalixGame;
import app.input4.PointerInput;
import app.minigame4.MinigameBase;
import app.minigame4.MinigameManager;
import app.minigame4.ScoreData;

public final class GameScreen extends MinigameBase {
   private boolean initialized;

   public GameScreen(int width, int height) {
      super(width, height);
      MinigameManager.handleEvent(9, -1);
      FloatingTextLayer.advanceTimers(FloatingTextLayer.ALIGN_CENTER);
      ScoreData score = this.score;
      BridalixGame.startGame();
      PointerInput.init();
      this.initialized = true;
   }

   @Override
   public final void release() {
      BridalixGame.releaseLevel();
      super.release();
   }

   @Override
   public final void addElapsed(int elapsed) {
      super.addElapsed(elapsed);
      // Scrolling is applied before the game tick, so the tick and world update use this frame's
      // view offset.
      PointerInput.saveState();
      BridalixGame.tick(elapsed);
      WorldRenderer.updateWorld(elapsed);
      // Event 1 is posted on every tick for which the game reports it is over, not just the first.
      if (BridalixGame.isGameOver()) {
         MinigameManager.handleEvent(1, this.gameId);
      }
   }

   @Override
   public final void onPress(int x, int y, int pointer) {
      PointerInput.handleMove(x, y, pointer);
   }

   @Override
   public final boolean acceptsInput() {
      return BridalixGame.isPlaying();
   }

   @Override
   public final void draw() {
      // The world is rendered first so that the base class drawing appears over it.
      WorldRenderer.renderWorld();
      super.draw();
   }

   @Override
   public final void setState(int state) {
      super.setState(state);
   }

   @Override
   public final void onRelease(int x, int y, int pointer) {
      PointerInput.handleRelease(x, y, pointer);
   }

   @Override
   public final void onDrag(int x, int y, int pointer) {
      PointerInput.handleDrag(x, y, pointer);
   }
}
