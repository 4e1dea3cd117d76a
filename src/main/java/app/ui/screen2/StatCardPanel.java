/*
 * Builds a fixed-size card for one level, with a name or subtitle, a count of remaining hearts
 * and, when hasSubtitle is set, a completion number and a gold, silver or plain icon. The card
 * size and padding are static and shared. applyScale halves them once per run when pendingSync is
 * set, and both static getters call it first, so callers get the scaled size even before any card
 * exists. The locked flag comes from the unlock bits of the current level's band.
 */
package app.ui.screen2;

import app.currency.tracking.ServiceConfig;
import app.game.view.effect.BridalixGame;
import app.ui.draw.TextDraw;
import app.ui.widget.Icon;
import app.ui.widget.Panel;
import app.ui.widget.TextButton;
import app.ui.widget.Widget;
import app.util.StringTable;

public final class StatCardPanel extends Widget {

  public static int getWidth3() {
    applyScale();
    return width3;
  }

  public static int getHeight3() {
    applyScale();
    return height3;
  }

  @Override
  public final int update() {
    return super.update();
  }

  public StatCardPanel(int labelId, int yPos, int levelIndex, int remainingHearts, int completionPercent, boolean gold, boolean silver, boolean hasSubtitle) {
    // The card starts at x 0, at the given y.
    super(0, yPos);
    // This static field is reset to -1 by every card that is constructed.
    selectedIndex = -1;
    this.hasSubtitle = hasSubtitle;
    interactive = false;
    applyScale();
    setWidth(width3);
    setHeight(height3);
    levelIndex_ = levelIndex;
    // A card is locked when bit levelIndex of the band unlock bits is clear; index 3 tests the value 8. Java
    // masks int shift counts to 5 bits, so index 32 would test bit 0 again.
    locked = (BridalixGame.level.band.songId & 1 << levelIndex_) == 0;

    Panel panel = new Panel(1, 0, 0, width3, height3);
    if (hasSubtitle) {
      Panel border = new Panel(1, 0, 0, width3, height3);
      panel.addChild(border);
    }

    // Both string ids are offset by the level index; levelName is shown only when there is no
    // subtitle.
    String levelName = StringTable.getString(4915201 + levelIndex);
    String displayName = hasSubtitle ? StringTable.getString(4849664 + levelIndex) : levelName;
    // The name runs from 13% of the width to the right edge; at width 680 it starts at 88 and is
    // 591 wide.
    TextButton nameButton = new TextButton((int) (width3 * 0.13f), 0, (int) (width3 * 0.87f), height3, 0, displayName, 1);
    nameButton.multiline = true;
    nameButton.shadow = true;
    panel.addChild(nameButton);

    // The hearts count starts at one fifteenth of the width and is one sixth of it wide, which at
    // 680 gives x 45 and width 113.
    TextButton numberButton = new TextButton(width3 / 15, 0, width3 / 6, height3, 0, "" + remainingHearts, 0);
    numberButton.multiline = true;
    numberButton.shadow = true;
    panel.addChild(numberButton);

    if (hasSubtitle) {
      // 2.5% of the card width, 17 at 680.
      int iconX = (int) (width3 * 0.025f);
      // The completion number sits at 85% of the width and a quarter of the height.
      TextDraw.addTextToElement(panel, (int) (width3 * 0.85f), height3 / 4, 4603, "" + completionPercent);

      // gold takes priority over silver, and the plain icon is used when neither is set.
      if (gold) {
        panel.addChild(new Icon(8007, iconX, height3 / 2, false));
      } else if (silver) {
        panel.addChild(new Icon(8008, iconX, height3 / 2, false));
      } else {
        panel.addChild(new Icon(8006, iconX, height3 / 2, false));
      }
    }

    addChild(panel);
  }

  // Halves the shared sizes once, on the first use.
  private static void applyScale() {
    if (!scaleApplied) {
      scaleApplied = true;
      if (ServiceConfig.pendingSync) {
        width3 /= 2;
        height3 /= 2;
        // padding is halved along with the size, but margin is not.
        padding /= 2;
      }
    }
  }

  private int levelIndex_;
  private boolean hasSubtitle;
  public int count = 0;
  public boolean interactive;
  private boolean locked;
  private static int selectedIndex;
  /**
   * The default card is 680 by 96, or 340 by 48 after halving.
   */
  private static int width3 = 680;
  private static int height3 = 96;
  public static int padding = 16;
  public static int margin = 15;
  private static boolean scaleApplied = false;
}
