/*
 * One row of a user list: a panel with the user's truncated name and their level, score and rank
 * counts. For any user other than the signed-in one it adds a command 99 button, plus a command 98
 * button when the mode value is 0. Layout sizes are static and shared by every row. initScale runs
 * before each read, so the list built from getBaseWidth and getRowHeight matches the rows. update
 * sends a friend request for 98; for 99 it calls EventLog.requestExit and empties the screen
 * stack.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.ui.draw.TextDraw;
import app.ui.screen.ScreenManager;
import app.ui.widget.Panel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.ui.widget.Widget;

public final class ListEntry extends Widget {
   private static int baseWidth = 640;
   private static int rowHeight = 96;
   public static int padding = 16;
   private static boolean scaleApplied = false;
   private int itemId;
   private int price;
   private boolean highlighted;

   public ListEntry(int index, int y, String name, int score, int rank, int mode, boolean hilite, int id) {
      super(0, y);
      initScale();
      this.setWidth(baseWidth);
      this.setHeight(rowHeight);
      this.itemId = id;
      // The constructor's mode argument is stored as price. Only a value of 0 shows the command 98
      // button and lets update act on it.
      this.price = mode;
      this.highlighted = hilite;
      // The level is derived from the score through CurrencyTracker rather than passed in.
      int level = CurrencyTracker.getLevelForXp(score);
      Panel background = new Panel(1, 0, 0, baseWidth, rowHeight);
      if (id != ServiceConfig.dataSet.user.userId) {
         TowerSprite removeButton = new TowerSprite(false, 4668, -1, 4668, -1, baseWidth * 15 / 20, rowHeight / 2);
         removeButton.setColor(1, 99);
         background.addChild(removeButton);
         if (this.price == 0) {
            TowerSprite sendButton = new TowerSprite(false, 4664, -1, 4664, -1, baseWidth * 18 / 20, rowHeight / 2);
            sendButton.setColor(1, 98);
            background.addChild(sendButton);
         }
      }

      String displayName = TextDraw.truncate(name, baseWidth * 2 / 3, 1);
      TextButton nameLabel = new TextButton(10, 10, baseWidth * 2 / 3, 17, 0, displayName, 1);
      nameLabel.shadow = false;
      background.addChild(nameLabel);
      // The three counts share the baseline padding + 17, at x positions 10, 4/20 and 9/20 of the
      // width. With a width of 640 those are 10, 128 and 288.
      TextDraw.addRightAlignedCount(background, 10, padding + 17, 4711, level);
      TextDraw.addRightAlignedCount(background, baseWidth * 4 / 20, padding + 17, 4707, score);
      TextDraw.addRightAlignedCount(background, baseWidth * 9 / 20, padding + 17, 4712, rank);
      this.addChild(background);
   }

   // Halves the layout sizes once when the config flag is set.
   private static void initScale() {
      // scaleApplied is set before the flag is read, so the sizes are halved at most once, even if
      // the flag changes later. With the flag set, 640 by 96 with padding 16 becomes 320 by 48
      // with padding 8.
      if (!scaleApplied) {
         scaleApplied = true;
         if (ServiceConfig.pendingSync) {
            baseWidth /= 2;
            rowHeight /= 2;
            padding /= 2;
         }
      }

   }

   public static int getBaseWidth() {
      initScale();
      return baseWidth;
   }

   public static int getRowHeight() {
      initScale();
      return rowHeight;
   }

   @Override
   public final int update() {
      int cmd = super.update();
      switch(cmd) {
      case 98:
         if (this.price == 0) {
            // The friend request runs as a started task. The command then becomes 100 only when
            // price is 0; otherwise 98 is returned unchanged.
            ServiceConfig.sbvService.requestFriend(ServiceConfig.dataSet.sessionId, this.itemId).start();
            cmd = 100;
         }
         break;
      // Leaves the hotel to visit this user's one, then empties the whole screen stack.
      case 99:
         EventLog.requestExit(this.itemId);

         while(!ScreenManager.isEmpty()) {
            ScreenManager.pop();
         }
      }

      return cmd;
   }
}
