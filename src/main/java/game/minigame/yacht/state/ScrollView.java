/*
 * Draws a sign that shows the current question, either as "value X multiplier" or as repeated
 * addition, and slides it off and back on when its content changes. scrollTo and setFlipped set a
 * pending change and send the scroll interpolator to scrollLimit. update applies the change once
 * the sign reaches that limit and then sends it back to scrollSpeed. A small random shake offsets
 * both the background camera and the label. Nothing is drawn unless setMode has set mode 1.
 */
package game.minigame.yacht.state;

import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.ease.Interpolator;
import app.ease.PointTween;
import app.render.tiles.TileCache;
import app.viewport2.Camera;

public final class ScrollView
{
  private static int mode;
  private static int baseX;
  private static Camera background;
  private static Interpolator scroll;
  private static PointTween shake;

  private static int currentLevel;
  private static int targetLevel;
  private static int currentSlot;
  private static int targetSlot;

  private static boolean scrollPending;
  private static boolean flipPending;
  private static boolean flipped;
  private static boolean initialized = false;

  /**
   * Used as the scroll target where the sign rests, not as a rate.
   */
  private static int scrollSpeed = 340;
  private static int scrollLimit;
  private static int labelY = 260;
  private static int labelOffsetX = -130;
  private static int labelOffsetY = 200;

  public static void init()
  {
    // The guard makes the halving happen once per process. Example: when paused, 340 becomes 170,
    // and later init calls keep 170.
    if (!initialized)
    {
      initialized = true;
      scrollLimit = 768;

      if (ServiceConfig.paused)
      {
        scrollSpeed /= 2;
        labelY /= 2;
        labelOffsetX /= 2;
        labelOffsetY /= 2;
      }
    }

    baseX = 384;
    // The scroll starts at 768, which equals scrollLimit.
    scroll = new Interpolator(768, 30);
    background = new Camera(8024);
    shake = new PointTween(0, 0, 30);

    scrollPending = false;
    flipPending = false;
    flipped = false;
  }

  public static void update(int elapsed)
  {
    background.setFocusPosition(baseX + shake.getValue().x,
                                scroll.value + shake.getValue().y);

    background.finishTransition();
    scroll.update(elapsed);
    shake.update(elapsed);

    // Flip the sign once it has scrolled out of view, then bring it back
    if ((flipPending) && (scroll.value == scrollLimit))
    {
      flipped = (!flipped);
      flipPending = false;
      scroll.setTarget(scrollSpeed);
    }

    // When a draw from 0 to 10 returns 0, the shake gets a new target within ±5 on each axis.
    if (MersenneTwister.nextIntInRange(0, 10) == 0)
      shake.setTargets(MersenneTwister.nextIntInRange(-5, 5), MersenneTwister.nextIntInRange(-5, 5));

    // The pending content swaps in once the sign is at or past the limit. It only comes back if
    // the level is above 0, so scrollTo(0, 0) leaves the sign hidden.
    if ((scrollPending) && (scroll.value >= scrollLimit))
    {
      scrollPending = false;
      currentLevel = targetLevel;
      currentSlot = targetSlot;

      if (currentLevel > 0)
        scroll.setTarget(scrollSpeed);
    }
  }

  public static void scrollTo(int level, int slot)
  {
    targetLevel = level;
    targetSlot = slot;

    // The new values wait in target fields until update sees the sign at the limit.
    scroll.setTarget(scrollLimit);
    scrollPending = true;
  }

  public static void setFlipped(boolean value)
  {
    // Asking for the state already shown does nothing; otherwise the toggle waits in update until
    // the sign is away.
    if (value != flipped)
    {
      flipPending = true;
      scroll.setTarget(scrollLimit);
    }
  }

  public static void onIdle()
  {
  }

  public static void setMode(int newMode)
  {
    mode = newMode;

    switch (mode)
    {
      case 1:
        init();
        break;
    }
  }

  public static void draw()
  {
    String str = "";

    if (mode == 1)
    {
      background.drawAtOrigin();

      int x = labelOffsetX + baseX + shake.getValue().x;
      int y = labelOffsetY + scroll.value + shake.getValue().y;

      str = "" + currentLevel;

      // Show either "a X b" or the product written as repeated addition
      if (!flipped)
        str = str + " X " + currentSlot;
      else
        for (int i = 1; i < currentSlot; i++)
          str = str + "+" + currentLevel + " ";

      // When flipped, sums with more than three terms are drawn 30 pixels higher.
      int tileY = flipped && (currentSlot > 3) ? y - 30 : y;

      TileCache.drawSprite(x, tileY, labelY, 90, str, 6, 0, 99, true);
    }
  }
}
