/*
 * Hosts PatternGame as a minigame scene. The constructor sets the shared cell size and cursor,
 * then starts the game with the inherited score. addElapsed advances the game, board scroll and
 * renderer each frame, and onPress turns a screen position into a cell cursor for
 * PatternGame.onPlace. Once the game reports finished, each frame sends event 1 with this scene's
 * gameId to MinigameManager.
 */
package app.game.scene9;

import app.economy.FloatingTextLayer;
import app.economy.MusicPlayer;
import app.game.scene.logic.PatternGame;
import app.game.scene.state.SharedState;
import app.geometry2.Point2D;
import app.minigame4.BackdropFiller;
import app.minigame4.MinigameBase;
import app.minigame4.MinigameManager;
import app.render.tiles.TileCache;
import app.ui.board.BoardBootstrap;
import app.ui.board.BoardGrid;
import app.ui.board.RendererHolder;
import app.ui.board.SceneManager;

public final class GameScene extends MinigameBase
{
  public boolean ready;

  @Override
  public final void addElapsed(int delta)
  {
    super.addElapsed(delta);
    PatternGame.update(delta);
    BoardBootstrap.frameCount += delta;
    BoardGrid.shiftScroll(delta);
    RendererHolder.renderer.render();
    SceneManager.update(0, 0);
    // isFinished stays true after phase 8, so the event repeats on each later frame while the
    // scene runs.
    if (PatternGame.isFinished())
    {
      MinigameManager.handleEvent(1, gameId);
    }
  }

  public GameScene(int width, int height)
  {
    super(width, height);
    MinigameManager.handleEvent(9, -1);

    FloatingTextLayer.advanceTimers(FloatingTextLayer.ALIGN_CENTER);

    // onPress divides screen coordinates by these pixel sizes to find the cell under a tap.
    SharedState.cellWidth = 51;
    SharedState.cellHeight = 87;
    SharedState.paused = false;
    // Created before start so onPress has a point to fill; the same object is reused for every
    // tap.
    SharedState.cursor = new Point2D();
    PatternGame.start(score);
    ready = true;
  }

  @Override
  public final void release()
  {
    // Board cells and the scene manager are released before super.release runs.
    PatternGame.reset();
    super.release();
  }

  @Override
  public final void draw()
  {
    BackdropFiller.fillBackdrop();
    SceneManager.render();
    BoardGrid.draw();
    TileCache.flush();
    // Icon 474, one per full step of 255 in the renderer's fade value
    int ix = TileCache.offsetX + 57;
    int iy = TileCache.offsetY + 32;
    // With a fade of 1275, m runs 1275, 1020, 765, 510 and 255, drawing five opaque icons 28
    // pixels apart; a fade of 300 would draw one opaque icon and one at alpha 45.
    for (int m = RendererHolder.renderer.fade; m > 0; m = Math.max(0, m - 255))
    {
      TileCache.drawSized(474, ix, iy, false, 0, Math.min(255, m));
      ix += 28;
    }
    MusicPlayer.pauseTrack();
    FloatingTextLayer.draw();
    super.draw();
  }

  @Override
  public final void setState(int param)
  {
    super.setState(param);
  }

  @Override
  public final void onPress(int screenX, int screenY, int pointerIndex)
  {
    // Only the first pointer places cells. Integer division maps a pixel to a cell: screenX 120
    // with width 51 gives 2 before the TileCache offset is added.
    if (pointerIndex <= 0)
    {
      SharedState.cursor.x = (screenX / SharedState.cellWidth) + TileCache.offsetX;
      SharedState.cursor.y = (screenY / SharedState.cellHeight) + TileCache.offsetY;
      PatternGame.onPlace(SharedState.cursor);
    }
  }

  @Override
  public final void onDrag(int x, int y, int pointerId) {}

  @Override
  public final void onRelease(int x, int y, int pointerId) {}
}
