/*
 * Minigame screen that wires the base class to a round and a board. The constructor sends event 9,
 * resets touch mapping and starts the round with the score. Each addElapsed advances the round and
 * then the board, sends event 1 with gameId while the round reports complete, and passes the
 * remaining seconds to the countdown. Presses go to HitTester; release resets the round before the
 * base class release.
 */
package app.game.screen3;

import app.economy.FloatingTextLayer;
import app.game.board2.BoardFacade;
import app.minigame4.MinigameBase;

public final class GameView extends MinigameBase {
   public boolean ready;

   public GameView(int gameId, int score) {
      super(gameId, score);
      app.minigame4.MinigameManager.handleEvent(9, -1);
      FloatingTextLayer.advanceTimers(FloatingTextLayer.ALIGN_CENTER);
      app.game.screen.input.HitTester.reset();
      app.game.round3.RoundController.start(this.score);
      this.ready = true;
   }

   @Override
   public final void release() {
      app.game.round3.RoundController.reset();
      super.release();
   }

   @Override
   public final void addElapsed(int elapsed) {
      super.addElapsed(elapsed);
      app.game.round3.RoundController.update(elapsed);
      BoardFacade.tick(elapsed);
      // Checked after the round update, so completion is seen in the same tick.
      if (app.game.round3.RoundController.isComplete()) {
         app.minigame4.MinigameManager.handleEvent(1, this.gameId);
      }

      super.countDown(app.game.round3.RoundController.getRemainingSeconds());
   }

   @Override
   public final void onPress(int x, int y, int pointer) {
      app.game.screen.input.HitTester.handleTouch(x, y, pointer);
   }

   @Override
   public final void draw() {
      // The base class draws after the board, so its output lies on top.
      BoardFacade.drawAll();
      super.draw();
   }

   @Override
   public final void setState(int state) {
      super.setState(state);
   }

   @Override
   public final void onRelease(int x, int y, int pointer) {
      // Release and drag go to empty handlers.
      app.game.screen.input.HitTester.onEvent(pointer);
   }

   @Override
   public final void onDrag(int x, int y, int pointer) {
      app.game.screen.input.HitTester.onTick(pointer);
   }
}
