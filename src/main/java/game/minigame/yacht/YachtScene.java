/*
 * Hosts the yacht minigame as a MinigameBase scene. The constructor sets up touch input and the
 * static YachtGame state. Each frame, addElapsed advances YachtGame, the overlay tweens, the HUD
 * panels, the dial, the scroll view and the lamps, then reports to MinigameManager once YachtGame
 * reaches its final phase. Touch callbacks pass straight to TouchInput, which turns them into tile
 * coordinates for YachtGame. draw paints the layers back to front and finishes with the base
 * class.
 */
package game.minigame.yacht;

import app.compass.Backlight;
import app.compass.CompassDial;
import app.compass.HudRenderer;
import app.compass.LampGroup;
import app.compass.Overlay;
import app.compass.SidePanel;
import app.compass.StatusPanel;
import app.economy.CommandQueue;
import app.economy.CurrencyTracker;
import app.economy.FloatingTextLayer;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.minigame4.MinigameBase;
import app.minigame4.MinigameManager;
import app.render.tiles.TileCache;
import app.ui.SceneManager;
import game.minigame.yacht.input.TouchInput;
import game.minigame.yacht.input.YachtInputFlags;
import game.minigame.yacht.state.ScrollView;
import game.minigame.yacht.state.YachtGame;

public final class YachtScene extends MinigameBase
{
  /**
   * Set to true only at the end of the constructor, after every setup call has returned.
   */
  public boolean initialized;

  public YachtScene(int level, int difficulty)
  {
    super(level, difficulty);

    MinigameManager.handleEvent(9, -1);

    FloatingTextLayer.advanceTimers(FloatingTextLayer.ALIGN_CENTER);

    TouchInput.init();

    // score is inherited from the base class. initialize zeroes its points and bonus and keeps it
    // as the session that showResults later reads.
    YachtGame.initialize(score);

    initialized = true;
  }

  @Override
  public final void release()
  {
    // Clears the overlay panels, HUD, dial and lamps and stops the sound slot reserved in
    // initialize, all before the base class releases.
    YachtGame.release();
    super.release();
  }

  @Override
  public final void addElapsed(int elapsed)
  {
    super.addElapsed(elapsed);
    // Held-input polling is skipped while the command queue is suspended or any scene is pushed on
    // top, such as the reward screen from YachtGame phase 5.
    if ((!CommandQueue.isSuspended()) && (SceneManager.isEmpty()))
    {
      // A key code and a touch flag trigger the same call; both branches reseed, so holding both
      // sides reseeds twice in one frame.
      if ((KeyInput.isHeld(8)) || (YachtInputFlags.leftHeld)) {
        MusicPlayer.reseed();
      }
      if ((KeyInput.isHeld(16)) || (YachtInputFlags.rightHeld)) {
        MusicPlayer.reseed();
      }
    }

    YachtGame.tick(elapsed);

    Overlay.backdrop.update();
    Overlay.stageTween.advance();
    Overlay.fade.advance();
    Overlay.leftPanel.updateTime();
    Overlay.rightPanel.updateTime();
    // Both side panels copy the fade value every frame, so they fade in together.
    Overlay.leftPanel.alpha = Overlay.fade.value;
    Overlay.rightPanel.alpha = Overlay.fade.value;

    // Bounce the stage tween between 0 and 16 whenever it comes to rest
    int target = Overlay.stageTween.target > 0 ? 0 : 16;
    // The tween is only retargeted once it has come to rest. Example: it starts at 0 aiming at 16;
    // at rest on 16 the target is above 0, so it heads to 0; at rest on 0 it heads back to 16.
    if (!Overlay.stageTween.isMoving()) {
      Overlay.stageTween.setTarget(target);
    }
    // The viewport and the HUD scroll both follow the same tween value, so the whole stage bobs
    // together.
    Overlay.viewport.y = Overlay.stageTween.value;

    HudRenderer.scrollTo(0, Overlay.stageTween.value);
    StatusPanel.update(elapsed);
    SidePanel.update(elapsed);

    CompassDial.update(elapsed);

    Backlight.backlight.advance();
    ScrollView.update(elapsed);
    LampGroup.update(elapsed);

    // This runs after all updates and reports on every frame that YachtGame stays in its final
    // phase.
    if (YachtGame.isFinished()) {
      MinigameManager.handleEvent(1, gameId);
    }
  }

  @Override
  public final void onPress(int x, int y, int pressure)
  {
    TouchInput.onPointerDown(x, y, pressure);
  }

  @Override
  public final void draw()
  {
    HudRenderer.draw();
    // Stage 0 is applied before the lamps and side panel, and stage 1 before the dial and scroll
    // view, so the order of these calls decides which layers get each stage.
    Overlay.applyStage(0);
    LampGroup.draw();
    SidePanel.draw();
    Overlay.applyStage(1);
    CompassDial.draw();
    ScrollView.draw();

    if (Backlight.brightnessLevel == 1)
    {
      // The light is anchored to the tile cache offset, so it moves with the scrolled tiles.
      int x = TileCache.offsetX + 57;
      int y = TileCache.offsetY + 32;
      int i = Backlight.backlight.value;
      // Draw the light in chunks of at most 255
      while (i > 0)
      {
        TileCache.drawSized( 474, x, y, false, 0, Math.min(255, i));
        i = Math.max(0, i - 255);
        x += 28;
      }
    }

    FloatingTextLayer.draw();
    super.draw();
  }

  @Override
  public final void setState(int state)
  {
    super.setState(state);
  }

  @Override
  public final void onRelease(int x, int y, int pointer)
  {
    TouchInput.onPointerUp(x, y, pointer);
  }

  @Override
  public final void showResults()
  {
    // roundStarted becomes true only after YachtGame submits its bonus reward request. In that
    // case nothing is logged here; otherwise the session bonus is logged and sent in a new task.
    if (!YachtGame.isRoundStarted())
    {
      int i = score.bonus;
      CurrencyTracker.logCurrencyChange(i, 0, 0, "");

      // The task carries this scene's gameId, the current mode and the bonus, with false as the
      // fifth argument, where the reward request in YachtGame passes true.
      ServiceConfig.popstarsService.createTask(
        ServiceConfig.serviceTable.ellaTecService, gameId,
        ServiceConfig.mode, i, false, ServiceConfig.mode > 1).start5();
    }
  }

  @Override
  public final void onDrag(int x, int y, int pointer)
  {
    TouchInput.onPointerMove(x, y, pointer);
  }
}
