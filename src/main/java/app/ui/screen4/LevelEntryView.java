/*
 * Builds one row of a ranked user list from a UserProfile: an optional rank label, a truncated
 * name, centered numbers for level, score and amount, and a bar unless the profile is the game's
 * target. Sizes come from static fields that are halved at most once, on first use, when the
 * tutorial flag is set, so each row and the list that stacks them agree on dimensions. Activating
 * a row selects that user and empties the screen stack.
 */
package app.ui.screen4;

import app.ui.widget2.AlignedTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;
import app.ui.widget2.Widget;

public final class LevelEntryView extends Widget {
  private static int baseWidth = 640;
  private static int baseHeight = 96;
  private int score;
  private boolean completed;
  private int selectedId;
  public static int padding = 16;
  private static boolean scalesApplied = false;

  public LevelEntryView(int x, int y, app.game.soap.UserProfile profile, int rank) {
   // The x argument is ignored; each row starts at horizontal 0 and is placed only by y.
   super(0, y);
   // Scaling must run before baseWidth and baseHeight are read, or the first row would use
   // unscaled sizes.
   applyScreenScale();
   this.setWidth(baseWidth);
   this.setHeight(baseHeight);
   this.score = profile.friendData.score;
   this.completed = profile.friendData.completed;
   int level = app.core.state.CurrencyLedger.getLevelForXp(profile.score);
   AlignedTile content = new AlignedTile(1, 0, 0, baseWidth, baseHeight);
   // A negative rank or the signed-in user gets an extra full-size tile underneath the rest of the
   // row.
   if(rank < 0 || profile.userId == app.core.state.ServerConfig.gameData.currentUser.userId) {
    AlignedTile placeholder = new AlignedTile(1, 0, 0, baseWidth, baseHeight);
    content.addChild(placeholder);
   }

   if(rank >= 0) {
    // The rank is shown exactly as passed; at width 640 the label starts at 15 and is 106 wide.
    LabelButton rankLabel = new LabelButton(baseWidth / 41, 0, baseWidth / 6, baseHeight, 0, "" + rank, 3);
    rankLabel.filled = true;
    content.addChild(rankLabel);
   }

   String shortName = app.game.render.util.TextDrawer.truncate(profile.userName, baseWidth * 4 / 5, 1);
   LabelButton nameLabel = new LabelButton(baseWidth / 5, baseHeight / 8, baseWidth * 4 / 5, 35, 0, shortName, 1);
   nameLabel.filled = false;
   content.addChild(nameLabel);
   app.game.render.util.TextDrawer.drawNumberLabelCentered(content, baseWidth * 8 / 40, padding + 35, 4711, level);
   app.game.render.util.TextDrawer.drawNumberLabelCentered(content, baseWidth * 15 / 40, padding + 35, 4707, profile.score);
   // Only the image id of the amount label depends on the completed flag; the number is the same.
   if(!this.completed) {
    app.game.render.util.TextDrawer.drawNumberLabelCentered(content, baseWidth * 13 / 20, padding + 35, 4714, profile.friendData.amount);
   } else {
    app.game.render.util.TextDrawer.drawNumberLabelCentered(content, baseWidth * 13 / 20, padding + 35, 4712, profile.friendData.amount);
   }

   if(profile.userId != app.core.state.ServerConfig.gameData.targetId) {
    int barWidth = baseWidth * 18 / 20;
    int barHeight = baseHeight / 2;
    AnimatedCard progressBar = new AnimatedCard(false, 4668, -1, 4668, -1, barWidth, barHeight);
    progressBar.setColor(1, 1);
    content.addChild(progressBar);
   } else {
    // The target's row shows no bar and instead writes its amount into shared game data.
    app.core.state.ServerConfig.gameData.pendingAmount = profile.friendData.amount;
   }

   this.selectedId = profile.userId;
   this.addChild(content);
  }

  public static int getItemWidth() {
   applyScreenScale();
   return baseWidth;
  }

  public static int getItemHeight() {
   applyScreenScale();
   return baseHeight;
  }

  /**
   * Changes the static sizes in place, so the guard keeps them from being halved again: 640x96
   * with padding 16 becomes 320x48 with padding 8. The tutorial flag is read only on the first
   * call.
   */
  private static void applyScreenScale() {
   if(!scalesApplied) {
    scalesApplied = true;
    if(app.core.state.ServerConfig.tutorialDone) {
     baseWidth /= 2;
     baseHeight /= 2;
     padding /= 2;
    }
   }
  }

  @Override
  public final int update() {
   int event = super.update();
   // Only event 1 acts; every event is still returned to the caller.
   switch(event) {
   case 1:
    app.cooking.view.BuffetManager.select(this.selectedId);

    while(!app.screen.ScreenManager.isEmpty()) {
     app.screen.ScreenManager.pop();
    }
   }

   return event;
  }
}
