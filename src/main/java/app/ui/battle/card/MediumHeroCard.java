/*
 * Builds a clickable card for an attraction's resource record, where unit.gold serves as the index
 * into twenty-entry layout tables and ZooLot's frame table. It searches the catalog for the
 * AttractionDef with the same typeId and draws its three bonuses stacked upward from the bottom
 * left, while the record's own resources stack downward on the right. The locked overlay and the
 * halving of statics work as in the other cards. On a result of 1, it shows a dialog when locked
 * or else pushes ZooAttractionScene with the top ZooExhibitScene as parent.
 */
package app.ui.battle.card;

import app.animation.SpritePlayer;
import app.economy.CurrencyTracker;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.battle.ZooAttractionScene;
import app.ui.battle.ZooExhibitScene;
import app.ui.graphics.HudText;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.Widget;
import app.webservice.AttractionDef;
import app.webservice.Resources;
import app.zoo.attraction.GameWorld;
import app.zoo.attraction.ZooLot;

public final class MediumHeroCard
  extends Widget
{
  // Basic hero card dimensions before layout factors
  private static int baseWidth = 110;
  private static int baseHeight = 200;

  private static int margin = 50;

  /**
   * Read only as the wrapper's scale; types 13, 14 and 19 use larger values than the default
   * 32768.
   */
  private static int[] damages =
    {32768,  32768,  32768,  32768,
     32768,  32768,  32768,  32768,
     32768,  32768,  32768,  32768,
     32768,  40000,  56000,  32768,
     32768,  32768,  32768,  45000
  };

  /**
   * 210 rounds down to 192 in the constructor, so the portrait is 192 wide.
   */
  private static int[] widths =
    {210, 210, 210, 210,
     210, 210, 210, 210,
     210, 210, 210, 210,
     210, 210, 210, 210,
     210, 210, 210, 210
  };

  private static int[] heights =
    {320, 320, 320, 320,
     320, 320, 320, 320,
     320, 320, 320, 320,
     320, 320, 320, 320,
     320, 320, 320, 320
  };

  /**
   * Horizontal anchor per type: 40% of 192 is 76, 60% is 115.
   */
  private static int[] imagePercentX =
    {40, 40, 40, 40,
     40, 40, 40, 40,
     40, 40, 60, 60,
     60, 40, 40, 60,
     60, 40, 40, 40
  };

  private static int[] imagePercentY =
    {55, 55, 55, 55,
     55, 55, 55, 55,
     55, 55, 55, 55,
     55, 55, 55, 55,
     55, 55, 55, 55
  };

  private static boolean staticInitDone = false;

  protected int typeIndex;
  protected int position;
  private int unitId;
  private boolean hideBorder;
  protected boolean hasSpecial;

  protected Resources unitData;

  public MediumHeroCard(int x, int y, Resources unit, int position,
      boolean hideBorder)
    {
      super(x, y);
      initStatics();

      setWidth(baseWidth);
      setHeight(baseHeight);
      
      // The same value is used as id and as table index, so it must lie in 0..19.
      unitId = unit.gold;

      this.hideBorder = hideBorder;

      unitData = unit;
      typeIndex = unit.gold;

      this.position = position;

      this.hasSpecial =
          unit.capacity > CurrencyTracker.levelForTime(GameWorld.progress.stats.playSeconds);

      int w = widths[typeIndex] / 32 * 32;
      int h = heights[typeIndex] / 32 * 32;

      Panel imgPanel = new Panel(1, 0, 0, w, h);

      setWidth(baseWidth + w);

      SpritePlayer portrait;
      // The first entry of both inner dimensions is used, whatever the record's variant.
      portrait = new SpritePlayer(ZooLot.frameIdsB[typeIndex][0][0]);

      portrait.setTarget(w, h);
      portrait.setOrigin(w / 2, h);
      
      portrait.setOpacity(MersenneTwister.nextIntInRange(0, 1000));

      if (!this.hideBorder) {
        HoverZone hoverZone = new HoverZone(0, 0, w, h);
        hoverZone.setPressedColor(1, 1);
        imgPanel.addChild(hoverZone);
      }

      Widget imgWrapper =
      new TargetMarker(portrait, imagePercentX[typeIndex] * w / 100,
      imagePercentY[typeIndex] * h / 100, false);
      imgWrapper.scale = damages[typeIndex];

      imgPanel.addChild(imgWrapper);
      
      if (this.hasSpecial) {
          imgPanel.addChild(new Panel(1, 0, 0, w, h));

          HudText.drawNumber(imgPanel, w - 54, h - 52, 4709,
            unitData.capacity);
      }

      addChild(imgPanel);

      AttractionDef unit1 = null;

      // Stops at the first match. The catalog must hold an attraction with this typeId; otherwise
      // unit1 stays null and the bonus reads below throw NullPointerException.
      for (int i = 0; i < GameWorld.catalog.attractions.length; i++)
        {

          if (GameWorld.catalog.attractions[i].typeId == unit.gold)
            {
              unit1 = GameWorld.catalog.attractions[i];
              break;
            }
        }

      // 10 normally, 5 after halving.
      int p =
          margin / 5;

      int curY;

      // Right column: with all three resources the rows are at 10, 70 and 130, and happiness goes
      // one step lower.
      if (unit.ruby > 0)
        {
          HudText.drawLabel(this, w + p, p, 4603, unit.ruby);

          curY = margin + p + p;
        }
      else
        {
          curY = p;
        }

      if (unit.experience > 0)
        {
          HudText.drawLabel(this, w + p, curY, 4602, unit.experience);

          curY += margin + p;
        }

      if (unit.food > 0)
        {
          HudText.drawLabel(this, w + p, curY, 4601, unit.food);

          curY += margin + p;
        }

      HudText.drawNumber(this, w + p, curY,
                              4606, unit.happiness);

      // The left column starts one step above the bottom: 320 - 60 = 260 for the visitors number,
      // then bonuses at 200, 140 and 80.
      curY = h - (margin + p);

      HudText.drawNumber(this, p, curY, 4630,
          unit.visitors);
      curY -= (margin + p);

      // Bonuses come from the catalog entry, not the resource record.
      if (unit1.bonusE > 0)
        {
          HudText.drawLabel(this, p, curY, 4605, unit1.bonusE);

          curY -= (margin + p);
        }

      if (unit1.bonusF > 0)
        {
          HudText.drawLabel(this, p, curY, 4604, unit1.bonusF);

          curY -= (margin + p);
        }

      if (unit1.bonusG > 0)
        {
          HudText.drawLabel(this, p, curY, 4601, unit1.bonusG);

          curY -= (margin + p);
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
          // The cast runs before both branches, so the top scene must be a ZooExhibitScene on
          // every click.
          ZooExhibitScene parent =
              (ZooExhibitScene) SceneManager.peek();

          if (hasSpecial)
            SceneManager.peek().showDialog(new Dialog(null,
                                                  StringTable.getString(2424837),
                                                  4661, -1));
          else
            {
              // unitId equals the table index here, since both come from unit.gold.
              SceneManager.push(new ZooAttractionScene(unitData, unitId, parent));
            }
        }

      return result;
    }
}
