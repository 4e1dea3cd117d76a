/*
 * Builds one row widget for a ranked list: a rank number, a text from StringTable chosen by
 * flagBit, and, in two-line mode, a background, a reward amount and one of three badge sprites.
 * Row size and margin are static and are shared by every row. They are halved once per process
 * when ServiceConfig.paused is set, and getRowWidth and getRowHeight apply that scaling first.
 * This lets callers lay out a list before building any row.
 */
package app.ui.hotel;

import app.economy.ServiceConfig;
import app.hud.BridalixGame;
import app.mathutil.StringTable;
import app.ui.graphics.HudText;
import app.ui.widget3.Panel;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.TextButton;
import app.ui.widget3.Widget;

public final class ScoreRow extends Widget {
   private static int selectedIndex;
   private static int rowWidth = 680;
   private static int rowHeight = 96;
   public static int margin = 16;
   public static int gap = 15;
   private static boolean scaled = false;
   public int rowIndex = 0;
   private boolean twoLines;
   public boolean selected;
   private int flagBit;
   private boolean unlocked;

   public ScoreRow(int x, int y, int flagBit, int rank, int reward, boolean primaryBadge, boolean secondaryBadge, boolean twoLines) {
      super(0, y);
      // Each new row resets the shared selectedIndex to -1.
      selectedIndex = -1;
      this.twoLines = twoLines;
      this.selected = false;
      scaleForSmallScreen();
      this.setWidth(rowWidth);
      this.setHeight(rowHeight);
      this.flagBit = flagBit;
      // unlocked is true when bit flagBit of the level's progress flags is clear; for example,
      // flagBit 3 tests mask 8.
      this.unlocked = (BridalixGame.level.progress.flags & 1 << this.flagBit) == 0;
      Panel row = new Panel(1, 0, 0, rowWidth, rowHeight);
      if (this.twoLines) {
         Panel background = new Panel(1, 0, 0, rowWidth, rowHeight);
         row.addChild(background);
      }

      // The text id is a base plus flagBit, with a different base in two-line mode, so each flag
      // bit maps to its own string.
      String text = StringTable.getString(4915201 + flagBit);
      if (this.twoLines) {
         text = StringTable.getString(4849664 + flagBit);
      }

      // The text takes the right 87% of the row; the rank label sits from one fifteenth of the
      // width across one sixth.
      TextButton textLabel = new TextButton((int)((float)rowWidth * 0.13F), 0, (int)((float)rowWidth * 0.87F), rowHeight, 0, text, 1);
      textLabel.centered = true;
      textLabel.shadow = true;
      row.addChild(textLabel);
      TextButton rankLabel = new TextButton(rowWidth / 15, 0, rowWidth / 6, rowHeight, 0, rank + "", 0);
      rankLabel.centered = true;
      rankLabel.shadow = true;
      row.addChild(rankLabel);
      if (this.twoLines) {
         int iconX = (int)((float)rowWidth * 0.025F);
         HudText.drawText(row, (int)((float)rowWidth * 0.85F), rowHeight / 4, 4603, "" + reward);
         // Badge choice: primaryBadge wins over secondaryBadge, and with neither a default sprite
         // is used.
         if (primaryBadge) {
            row.addChild(new SpriteButton(8007, iconX, rowHeight / 2, false));
         } else if (secondaryBadge) {
            row.addChild(new SpriteButton(8008, iconX, rowHeight / 2, false));
         } else {
            row.addChild(new SpriteButton(8006, iconX, rowHeight / 2, false));
         }
      }

      this.addChild(row);
   }

   public static int getRowWidth() {
      scaleForSmallScreen();
      return rowWidth;
   }

   public static int getRowHeight() {
      scaleForSmallScreen();
      return rowHeight;
   }

   /**
    * Guarded by scaled, so the halving runs at most once however often the getters or constructor
    * call it. gap is not halved.
    */
   private static void scaleForSmallScreen() {
      if (!scaled) {
         scaled = true;
         if (ServiceConfig.paused) {
            rowWidth /= 2;
            rowHeight /= 2;
            margin /= 2;
         }
      }
   }

   @Override
   public final int update() {
      return super.update();
   }
}
