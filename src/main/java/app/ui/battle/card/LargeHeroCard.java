/*
 * Builds a clickable card for a shop item: a portrait picked from ZooBuilding's frame table by
 * type and variant, a locked overlay with the required value, stat labels stacked upward on the
 * left, a note number, and purchase bonuses to the right only while the item is not owned. As in
 * the other cards, layout statics halve once on first use when ServiceConfig.paused is set. On a
 * result of 1, an owned item is moved by ShopItemScreen.moveItem and the whole scene stack is
 * cleared; an unowned item opens a dialog when locked or else pushes ZooShopItemScreen.
 */
package app.ui.battle.card;

import app.animation.SpritePlayer;
import app.economy.CurrencyTracker;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.battle.ShopItemScreen;
import app.ui.battle.ZooShopItemScreen;
import app.ui.graphics.HudText;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.Widget;
import app.webservice.ShopItem;
import app.zoo.attraction.GameWorld;
import app.zoo.attraction.ZooBuilding;

public final class LargeHeroCard
  extends Widget
{
  // Basic hero card dimensions before layout factors
  private static int baseWidth = 110;
  private static int baseHeight = 200;

  private static int margin = 50;

  /**
   * Read only as the portrait wrapper's scale; seven entries, so typeIndex must lie in 0..6.
   */
  private static int[] damages =
    {65000, 65000, 65000, 65000, 65000, 65000, 65000};

  private static int[] widths =
    {192, 192, 192, 192, 192, 192, 192};

  private static int[] heights =
    {320, 320, 320, 320, 320, 320, 320};

  private static int[] imagePercentX =
    {50, 50, 50, 50, 50, 50, 50};

  /**
   * Anchor at 40% of the height, 128 for h = 320, higher than on the basic card.
   */
  private static int[] imagePercentY =
    {40, 40, 40, 40, 40, 40, 40};

  private static boolean staticInitDone = false;

  protected int typeIndex;
  protected ShopItem unitData;
  protected boolean hasSpecial;
  private int unitId;
  private boolean hideBorder;

  public LargeHeroCard(int x, int y, ShopItem unit, boolean hideBorder)
    {
      super(x, y);
      initStatics();
      setWidth(baseWidth);
      setHeight(baseHeight);
      
      // Unlike the basic card, the id kept for the card differs from the table index.
      unitId = unit.id;

      this.hideBorder = hideBorder;

      unitData = unit;
      typeIndex = unit.typeIndex;

      hasSpecial =
      unit.requiredTime > CurrencyTracker.levelForTime(GameWorld.progress.stats.playSeconds);

      int w = widths[typeIndex] / 32 * 32;
      int h = heights[typeIndex] / 32 * 32;

      Panel imgPanel = new Panel(1, 0, 0, w, h);

      setWidth(baseWidth + w);

      // Snapshot taken once at construction for the bonus block; update queries ownership again
      // when clicked.
      boolean collected =
          GameWorld.countOwned(unit) > 0;

      SpritePlayer portrait;
      // Indexed first by type, then by variant; both must be in range for ZooBuilding.frameIdsA.
      portrait =
          new SpritePlayer(ZooBuilding.frameIdsA[unit.typeIndex][unit.variant]);

      portrait.setTarget(w, h);
      portrait.setOrigin(w / 2, h);
      
      portrait.setOpacity(MersenneTwister.nextIntInRange(0, 1000));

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

      if (this.hasSpecial)
        {
          imgPanel.addChild(new Panel(1, 0, 0, w, h));

          HudText.drawNumber(imgPanel, w - 54, h - 52, 4709,
          unit.requiredTime);
        }

      addChild(imgPanel);

      // 5 here, half the spacing of the other cards; 2 after margin is halved to 25.
      int p =
      margin / 10;

      // The first of these three labels sits at 60% of h and each further one a row higher; the
      // note sits at 80%. For h = 320 that is 192 and 256, all at the same x.
      int labelY = h * 60 / 100;
      // Each drawn label moves the next up by margin + p = 55, so three labels land at 192, 137
      // and 82; a missing bonus leaves no gap.
      if (unit.bonusJ > 0)
        {
          HudText.drawLabel(this, p, labelY, 4604, unit.bonusJ);
          labelY -= margin + p;
        }

      if (unit.bonusI > 0)
        {
          HudText.drawLabel(this, p, labelY, 4605, unit.bonusI);
          labelY -= margin + p;
        }

      if (unit.bonusK > 0)
        {
          HudText.drawLabel(this, p, labelY, 4601, unit.bonusK);
        }

      // Drawn whether or not note is positive.
      HudText.drawNumber(this, p, h * 80 / 100, 4630, unit.note);

      // Purchase bonuses are only shown for items not owned yet
      if (!collected) 
        {

          int curY;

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
        }
    }

  public static int getWidth(int typeIndex)
    {
      return widths[typeIndex] / 32 * 32;
    }

  private static void initStatics()
    {
      if (!staticInitDone)
        {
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
          // The cast runs before both branches, so the top scene must be a ShopItemScreen on every
          // click.
          ShopItemScreen parent =
              (ShopItemScreen) SceneManager.peek();

          if (GameWorld.countOwned(unitData) > 0)
            {
              ShopItemScreen.moveItem(unitData.id);
              // Pops until the stack is empty, removing the ShopItemScreen too.
              while (!SceneManager.isEmpty())
                {
                  SceneManager.pop();
                }
            }
          else
            {
              if (hasSpecial)
                SceneManager.peek()
                .showDialog(new Dialog(null,
                                                    StringTable.getString(2424841),
                                                    4661, -1));
              else
                {
                  // Reached only for an unowned, unlocked item.
                  SceneManager.push(new ZooShopItemScreen(unitData, parent));
                }
            }
        }

      return result;
    }
}
