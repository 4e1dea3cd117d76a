/*
 * Coordinates the tray: HudLayer, sprites, icon views, GameScreen, HandTray, HudOverlay and
 * ParticleField. init scales the layout sizes once and creates the shared lists before
 * initialising each part. draw advances state each tick and update paints, both only while
 * BridalixGame.inGame. The screen fade runs in every case. setViewport stores the map origin,
 * which the hit tests add to screen coordinates and which painting uses. setMode broadcasts a mode
 * to every part and fades the screen overlay.
 */
package app.game.tray;

import ItemList.ObjectList;
import app.core.state.HudLabels;
import app.core.state.ServerConfig;
import app.geom2.Vector2i;
import app.interpolation.Interpolator;
import app.minigame2.BackdropPainter;
import app.bridalix.game.IconWidget;
import app.bridalix.game.BridalixGame;
import app.bridalix.game.ProgressButton;
import app.ui.screen.camera.CameraController;
import game.fog.FogGrid;

public final class WorldView
{
  /**
   * Map scroll origin: a screen point plus this value gives the map point used by hit tests and
   * drawing.
   */
  private static Vector2i mapData;
  /**
   * Alpha for the two full-screen overlays: it moves toward 255 in mode 0 and toward 0 otherwise.
   */
  private static Interpolator viewport;
  private static int mode;
  /**
   * Halved once when tutorialDone is set: 512, 256, 128 and 0 become 256, 128, 64 and 0.
   */
  public static int baseScreenWidth = 512;
  public static int baseScreenHeight = 256;
  public static int tileSize = 128;
  public static int borderSize = 0;
  private static boolean initialized = false;

  public static ProgressButton findSpriteAt(int x, int y)
  {
    // Screen (10, 20) with mapData at (300, 100) tests map point (310, 120); the first hit in slot
    // order is returned.
    Vector2i point = new Vector2i(mapData.x + x, mapData.y + y);
    int count = SpriteSorter.sprites.getSize();
    ProgressButton sprite = null;

    for (int i = 0; i < count; ++i)
    {
      sprite = (ProgressButton)SpriteSorter.sprites.get(i);
      if (sprite != null && sprite.hitTest(point))
        return sprite;
    }

    return null;
  }

  public static IconWidget findViewAt(int x, int y)
  {
    return ViewRegistry.findView(
                                 new Vector2i(mapData.x + x, mapData.y + y));
  }

  public static void init()
  {
    if (!initialized)
    {
      initialized = true;
      if (ServerConfig.tutorialDone)
      {
        baseScreenWidth /= 2;
        baseScreenHeight /= 2;
        tileSize /= 2;
        borderSize /= 2;
      }
    }

    mapData = new Vector2i();
    viewport = new Interpolator(255, 15);
    mode = 0;
    HudLayer.init();
    // Each call replaces both lists, dropping any sprites and views added earlier.
    ViewRegistry.views = new ObjectList();
    SpriteSorter.sprites = new ObjectList();
    GameScreen.init();
    HandTray.initialize();
    HudOverlay.init();
    ParticleField.init();
  }

  public static void setViewport(Vector2i data)
  {
    mapData.assign(data);
  }

  public static void draw(int delta)
  {
    ProgressButton sprite;
    // Everything except the overlay fade runs only in a game, so the fade finishes even after
    // leaving it.
    if (BridalixGame.inGame)
    {
      HudLayer.update(delta);
      int count = SpriteSorter.sprites.getSize();

      int i;
      for (i = 0; i < count; ++i)
      {
        sprite = (ProgressButton)SpriteSorter.sprites.get(i);
        if (sprite != null)
          sprite.update(delta);
      }

      GameScreen.update(delta);
      count = ViewRegistry.views.getSize();

      for (i = 0; i < count; ++i)
      {
        IconWidget widget = (IconWidget)ViewRegistry.views.get(i);
        if (widget != null)
          widget.view.advance(delta);
      }

      HandTray.update(delta);
      HudOverlay.render();
      ParticleField.update();
    }

    viewport.advance();
  }

  public static void setMode(int gameMode)
  {
    mode = gameMode;
    int targetAlpha = mode == 0 ? 255 : 0;
    viewport.setTarget(targetAlpha);
    CameraController.setFixedView(gameMode);

    int i;
    for (i = 0; i < SpriteSorter.sprites.getSize(); ++i)
    {
      ProgressButton sprite = (ProgressButton)SpriteSorter.sprites.get(i);
      sprite.setMode(gameMode);
    }

    for (i = 0; i < ViewRegistry.views.getSize(); ++i)
    {
      IconWidget widget = (IconWidget)ViewRegistry.views.get(i);
      widget.view.setState(gameMode);
    }

    HudLayer.setMode(gameMode);
    GameScreen.setScreenState(gameMode);
    HandTray.setMode(gameMode);
    // Modes 2 and 3 also pan the camera by (width - tileSize, height - borderSize), that is (384,
    // 256) at full size or (192, 128) halved.
    if (mode == 3 || mode == 2)
      CameraController.panBy(baseScreenWidth - tileSize, baseScreenHeight - borderSize);
  }

  public static boolean isSpriteHit(int x, int y)
  {
    return HudLayer.hitPrimary(mapData.x + x, mapData.y + y);
  }

  public static void dispose()
  {
    HudLayer.releaseAll();
    SpriteSorter.sprites = null;
    ViewRegistry.views = null;
    GameScreen.dispose();
    HandTray.clearFrame();
    HudOverlay.dispose();
  }

  public static boolean isPointClear(int x, int y)
  {
    return HudLayer.hitSecondary(mapData.x + x, mapData.y + y);
  }

  public static void update()
  {
    ProgressButton sprite;
    if (BridalixGame.inGame)
    {
      BackdropPainter.paintRows();
      ParticleField.trackOrigin(mapData);
      // The right tile layer is placed before sprites and views are drawn, and the left layer
      // after them.
      HudOverlay.layout(0, mapData);

      int i;
      for (i = 0; i < SpriteSorter.sprites.getSize(); ++i)
      {
        sprite = (ProgressButton)SpriteSorter.sprites.get(i);
        if (sprite != null)
          sprite.draw(mapData);
      }

      Vector2i origin = mapData;

      for (i = 0; i < ViewRegistry.views.getSize(); ++i)
      {
        IconWidget widget = (IconWidget)ViewRegistry.views.get(i);
        if (widget != null)
          widget.view.draw(origin);
      }

      HudOverlay.layout(1, mapData);
      HudLayer.render(mapData);
      HandTray.render();
      GameScreen.render();
      if (BridalixGame.isInteractive())
        HudLabels.draw();
    }

    // These overlays are drawn even outside a game, at the viewport alpha, so the mode fade stays
    // visible.
    FogGrid.drawWithSize(442, 640, 384, false, 0, viewport.value);
    FogGrid.drawWithSize(443, 640, 384, false, 0, viewport.value);
  }
}
