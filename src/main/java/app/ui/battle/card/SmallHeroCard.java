/*
 * Builds a wide card for an attraction definition, indexing twenty-entry layout tables and
 * ZooLot's frame table by the definition's typeId and variant. It draws the portrait, a right
 * column of bonuses stacked downward and a left column stacked upward from the bottom; no lock
 * overlay is drawn. Layout statics are halved inline in the constructor when ServiceConfig.paused
 * is set, and update only peeks at the top scene without opening anything.
 */
package app.ui.battle.card;

import app.animation.SpritePlayer;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.Widget;
import app.webservice.AttractionDef;
import app.zoo.attraction.ZooLot;

public final class SmallHeroCard
  extends Widget
{
  // Basic hero card dimensions before layout factors
  private static int baseWidth = 110;
  private static int baseHeight = 200;

  private static int margin = 50;

  /**
   * Read only as the wrapper's scale; all twenty types share one value.
   */
  private static int[] damages =
    {50000, 50000, 50000, 50000,
     50000, 50000, 50000, 50000,
     50000, 50000, 50000, 50000,
     50000, 50000, 50000, 50000,
     50000, 50000, 50000, 50000
  };

  /**
   * 350 rounds down to 320 and 230 to 224 in the constructor.
   */
  private static int[] widths =
    {350, 350, 350, 350,
     350, 350, 350, 350,
     350, 350, 350, 350,
     350, 350, 350, 350,
     350, 350, 350, 350
  };

  private static int[] heights =
    {230, 230, 230, 230,
     230, 230, 230, 230,
     230, 230, 230, 230,
     230, 230, 230, 230,
     230, 230, 230, 230
  };

  private static int[] imagePercentX =
    {40, 40, 40, 40,
     40, 40, 40, 40,
     40, 40, 60, 60,
     60, 40, 40, 60,
     60, 40, 40, 40
  };

  private static int[] imagePercentY =
    {90, 90, 90, 90,
     90, 90, 90, 90,
     90, 90, 90, 90,
     90, 90, 90, 90,
     90, 90, 90, 90
  };

  private static boolean staticInitDone = false;

  protected AttractionDef unitInfo;
  protected int typeIndex;
  private boolean showBorder;

  public SmallHeroCard(int x, int y, AttractionDef unit, int variant,
      boolean showBorder)
    {
      super(x, y);

      // Halve the layout sizes once when the flag is set
      if (!staticInitDone)
        {
          // Set before the paused test, so only the first card decides whether sizes are halved.
          staticInitDone = true;
          if (ServiceConfig.paused)
            {
              baseWidth /= 2;
              baseHeight /= 2;
              margin /= 2;
            }
        }

      setWidth(baseWidth);
      setHeight(baseHeight);

      this.showBorder = showBorder;
      unitInfo = unit;
      // Fixed at 0; every table lookup here uses unitInfo.typeId instead.
      typeIndex = 0;

      int w = widths[unitInfo.typeId] / 32 * 32;
      int h = heights[unitInfo.typeId] / 32 * 32;

      Panel imgPanel = new Panel(1, 0, 0, w, h);

      // 110 + 320 = 430 normally, 55 + 320 = 375 after halving.
      setWidth(baseWidth + w);

      SpritePlayer portrait;
      // Uses the definition's own variant and the first entry of the innermost dimension.
      portrait = new SpritePlayer(ZooLot.frameIdsB[this.unitInfo.typeId][this.unitInfo.variant][0]);

      portrait.setTarget(w, h);
      portrait.setOrigin(w / 2, h);
      
      portrait.setOpacity(MersenneTwister.nextIntInRange(0, 1000));

      // The hover zone is added only when showBorder is false.
      if (!this.showBorder) {
        HoverZone hoverZone = new HoverZone(0, 0, w, h);
        hoverZone.setPressedColor(1, 1);
        imgPanel.addChild(hoverZone);
      }

      // For a 320 x 224 portrait the anchor is (128, 201) for 40% types and (192, 201) for 60%
      // types.
      Point2D point0 = new Point2D(imagePercentX[this.unitInfo.typeId] * w / 100,
      imagePercentY[this.unitInfo.typeId] * h / 100);

      Widget imgWrapper = new TargetMarker(portrait, point0.x, point0.y, false);
      imgWrapper.scale = damages[this.unitInfo.typeId];

      imgPanel.addChild(imgWrapper);

      addChild(imgPanel);

      // 10 normally, 5 after halving.
      int p =
      margin / 5;

      int curY;

      // Right column: with all three bonuses the rows are at 10, 70 and 130, and bonusD goes one
      // step lower.
      if (this.unitInfo.bonusA > 0)
        {
          HudText.drawLabel(this, w + p, p,
                                    4603,
                                    this.unitInfo.bonusA);

          curY = margin + p + p;
        }
      else
        {
          curY = p;
        }

      if (this.unitInfo.bonusB > 0)
        {
          HudText.drawLabel(this, w + p, curY,
                                    4602,
                                    this.unitInfo.bonusB);

          curY += margin + p;
        }

      if (this.unitInfo.bonusC > 0)
        {
          HudText.drawLabel(this, w + p, curY,
                                   4601,
                                   this.unitInfo.bonusC);

          curY += margin + p;
        }

      HudText.drawNumber(this, w + p, curY,
                              4606, this.unitInfo.bonusD);

      // Left column starts at 224 - 60 = 164; with all three bonuses they sit at 164, 104 and 44.
      curY = h - (margin + p);

      if (unit.bonusE > 0)
        {
          HudText.drawLabel(this, p, curY,
                                    4605, unit.bonusE);

          curY -= (margin + p);
        }

      if (unit.bonusF > 0)
        {
          HudText.drawLabel(this, p, curY,
                                    4604, unit.bonusF);

          curY -= (margin + p);
        }

      if (unit.bonusG > 0)
        {
          HudText.drawLabel(this, p, curY,
                                    4601, unit.bonusG);

          curY -= (margin + p);
        }
    }

  @Override
  public final int update()
    {
      int result = super.update();

      if (result == 1)
        {
          // The peeked scene is discarded; the result passes through unchanged.
          SceneManager.peek();
        }

      return result;
    }
}
