/*
 * Builds a clickable card for a lot entry: a portrait panel sized from per-type tables, an overlay
 * with the required value when the player's level is below it, and a column of bonus labels to the
 * right. Shared layout sizes are halved once, on first use, when ServiceConfig.paused is set; the
 * static getters run that same step so callers see the final sizes. When update returns 1, the
 * card shows a dialog if the entry is still locked, or else pushes AnimalPlaceScreen with the top
 * scene as parent.
 */
package app.ui.battle.card;

import app.animation.SpritePlayer;
import app.economy.CurrencyTracker;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.battle.AnimalPickScreen;
import app.ui.battle.AnimalPlaceScreen;
import app.ui.graphics.HudText;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.Widget;
import app.webservice.LotInfo;
import app.zoo.attraction.GameWorld;

public final class BasicHeroCard
  extends Widget
{
  // Basic hero card dimensions before layout factors
  private static int baseWidth = 110;
  /**
   * Static and mutable: initStatics halves these for every card of this class, not per instance.
   */
  private static int baseHeight = 200;

  private static int margin = 50;

  /**
   * Each table has seven entries indexed by typeIndex, so typeIndex must lie in 0..6. This one is
   * read only as the portrait wrapper's scale.
   */
  private static int[] damages =
    {42000, 42000, 42000, 42000, 42000, 42000, 42000};

  private static int[] widths =
    {192, 192, 192, 192, 192, 192, 192};

  private static int[] heights =
    {320, 320, 320, 320, 320, 320, 320};

  private static int[] imagePercentX =
    {50, 50, 50, 50, 50, 50, 50};

  private static int[] imagePercentY =
    {88, 88, 88, 88, 88, 88, 88};

  private static boolean staticInitDone = false;

  /**
   * Same seven indices as the static tables.
   */
  private short[] spriteIds = {
    16163, 16164, 16165, 16166,
    16167, 16168, 16172
  };

  protected int typeIndex;
  protected LotInfo unitInfo;
  protected int position;
  protected boolean hasSpecial;
  private int unitId;
  private boolean hideBorder;

  public BasicHeroCard(int x, int y, LotInfo unit, int position,
      boolean hideBorder)
    {
      super(x, y);
      
      initStatics();

      setWidth(baseWidth);
      setHeight(baseHeight);
      
      unitId = unit.typeIndex;

      this.hideBorder = hideBorder;

      unitInfo = unit;
      typeIndex = unit.typeIndex;

      this.position = position;

      // Compares the entry's requiredTime with the level CurrencyTracker derives from play
      // seconds; drives both the overlay and the click branch in update.
      hasSpecial =
      unit.requiredTime > CurrencyTracker.levelForTime(GameWorld.progress.stats.playSeconds);

      // Rounds down to a multiple of 32: 192 and 320 stay as they are, a 200 would become 192.
      int w = widths[typeIndex] / 32 * 32;
      int h = heights[typeIndex] / 32 * 32;

      Panel imgPanel = new Panel(1, 0, 0, w, h);
      
      // The card spans the label gap plus the portrait: 110 + 192 = 302, or 55 + 192 = 247 after
      // halving.
      setWidth(baseWidth + w);

      SpritePlayer portrait;
      portrait = new SpritePlayer(this.spriteIds[typeIndex]);

      portrait.setTarget(w, h);
      portrait.setOrigin(w / 2, h);
      
      // Each card gets its own random opacity between 0 and 1000.
      portrait.setOpacity(MersenneTwister.nextIntInRange(0, 1000));

      // Added before the portrait, so it comes first in the panel's child order.
      if (!this.hideBorder)
        {
          HoverZone hoverZone = new HoverZone(0, 0, w, h);
          hoverZone.setPressedColor(1, 1);

          imgPanel.addChild(hoverZone);
        }

      Widget imgWrapper =
      new TargetMarker(portrait, w * imagePercentX[typeIndex] / 100,
      h * imagePercentY[typeIndex] / 100, false);
      imgWrapper.scale = damages[typeIndex];

      imgPanel.addChild(imgWrapper);
      
      // Shown while the requirement is not met
      if (this.hasSpecial)
        {
          imgPanel.addChild(new Panel(1, 0, 0, w, h));

          // Drawn 54 left and 52 up from the panel's bottom-right corner, at (138, 268) for 192 x
          // 320.
          HudText.drawNumber(imgPanel, w - 54, h - 52, 4709, unit.requiredTime);
        }

      addChild(imgPanel);

      // 10 normally, 5 after margin is halved to 25.
      int p =
          margin / 5;

      int curY;

      // The first step down is margin + 2p, later ones margin + p; with all three bonuses the rows
      // fall at 10, 70, 130 and the final number at 190.
      if (unit.bonusA > 0)
        {
          HudText.drawLabel(this, w + p, p, 4603, unit.bonusA);
          curY = margin + p + p;
        }
      else
        {
          curY = p;
        }

      if (unit.bonusB > 0)
        {
          HudText.drawLabel(this, w + p, curY, 4602, unit.bonusB);
          curY += margin + p;
        }

      if (unit.bonusC > 0)
        {
          HudText.drawLabel(this, w + p, curY, 4601, unit.bonusC);
          curY += margin + p;
        }

      // Drawn even when bonusD is zero or less.
      HudText.drawNumber(this, w + p, curY, 4606, unit.bonusD);
    }

  public static int getWidth(int typeIndex)
    {
      return widths[typeIndex] / 32 * 32;
    }

  private static void initStatics()
    {
      if (!staticInitDone)
        {
          // The flag is set before the paused test, so a later change of that flag has no effect
          // on sizes.
          staticInitDone = true;
          if (ServiceConfig.paused)
            {
              baseWidth /= 2;
              baseHeight /= 2;
              margin /= 2;
            }
        }
    }

  public static int getBaseWidth()
    {
      initStatics();

      return baseWidth;
    }

  public static int getBaseHeight()
    {
      initStatics();

      return baseHeight;
    }

  @Override
  public final int update()
    {
      int result = super.update();

      if (result == 1)
        {
          // The cast runs before either branch, so the top scene must be an AnimalPickScreen on
          // every click.
          AnimalPickScreen parent =
              (AnimalPickScreen) SceneManager.peek();

          if (hasSpecial)
            SceneManager.peek().showDialog(new Dialog(null,
                                                  StringTable.getString(2424840),
                                                  4661, -1));
          else
            SceneManager.push(new AnimalPlaceScreen(unitInfo, unitId, parent));
        }

      return result;
    }
}
