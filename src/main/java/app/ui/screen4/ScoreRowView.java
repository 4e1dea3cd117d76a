/*
 * One row of the result list. It shows a name truncated to two thirds of the row, a level derived
 * from XP, the raw value and a score, and for rows other than the player's own it adds action
 * cards. The size fields are static and are set on first use, halved when
 * ServerConfig.tutorialDone is true, so every row and the list layout share the same metrics.
 * update turns card result 98 into a server request for this row's user (only when kind is 0) and
 * reports 100. Result 99 removes the entry through BuffetManager and empties the screen stack.
 */
package app.ui.screen4;

import app.core.state.CurrencyLedger;
import app.core.state.ServerConfig;
import app.cooking.view.BuffetManager;
import app.game.render.util.TextDrawer;
import app.screen.ScreenManager;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;
import app.ui.widget2.Widget;

public final class ScoreRowView extends Widget
{
  /**
   * Defaults are 640 wide, 96 high and 16 spacing, which become 320, 48 and 8 when halved.
   */
  private static int ROW_WIDTH = 640;
  private static int ROW_HEIGHT = 96;
  public static int ROW_SPACING = 16;
  /**
   * Once set, tutorialDone is never read again, so the sizes stay fixed for the life of the
   * process.
   */
  private static boolean sizeInitialized = false;
  private int entryId;
  private int kind;
  private boolean highlighted;

  public ScoreRowView(int id, int slot, String name, int level, int score, int type, boolean hasHighlight, int userId)
  {
    // slot is the row's y position inside the scroll list.
    super(0, slot);
    initSizes();
    setWidth(ROW_WIDTH);
    setHeight(ROW_HEIGHT);
    this.entryId = userId;
    this.kind = type;
    this.highlighted = hasHighlight;

    int displayLevel = CurrencyLedger.getLevelForXp(level);

    AlignedTile group = new AlignedTile(1, 0, 0, ROW_WIDTH, ROW_HEIGHT);
    // Action cards are added only for rows whose user id differs from the player's profile id.
    if (userId != ServerConfig.gameData.profile.id)
    {
      // Placed at 15/20 of the width (480 of 640) and at half the row height.
      AnimatedCard extra1 = new AnimatedCard(false, 0x123C, -1, 0x123C, -1, (ROW_WIDTH*15)/20, (ROW_HEIGHT)/2);
      extra1.setTouchResult(1, 99);
      group.addChild(extra1);
      if (type == 0)
      {
        // The second card is at 18/20 of the width (576 of 640) and is the only source of result
        // 98.
        extra1 = new AnimatedCard(false, 0x1238, -1, 0x1238, -1, (ROW_WIDTH*18)/20, (ROW_HEIGHT)/2);
        extra1.setTouchResult(1, 98);
        group.addChild(extra1);
      }
    }

    name = TextDrawer.truncate(name, (ROW_WIDTH*2)/3, 1);
    LabelButton l = new LabelButton(10, 10, (ROW_WIDTH*2)/3, 35, 0, name, 1);
    l.filled = false;
    group.addChild(l);

    // Numbers sit at y 35 + ROW_SPACING, which is 51 with the default sizes. Their x positions are
    // 10, 128 and 288 for a 640-wide row.
    TextDrawer.drawNumberLabelCentered(group, 10, 35 + ROW_SPACING, 0x1267, displayLevel);
    TextDrawer.drawNumberLabelCentered(group, (ROW_WIDTH*4)/20, 35 + ROW_SPACING, 0x1263, level);
    boolean done = this.highlighted;
    TextDrawer.drawNumberLabelCentered(group, (ROW_WIDTH*9)/20, 35 + ROW_SPACING, 0x1268, score);
    addChild(group);
  }

  public static int getRowWidth()
  {
    initSizes();
    return ROW_WIDTH;
  }

  public static int getRowHeight()
  {
    initSizes();
    return ROW_HEIGHT;
  }

  // halves the row metrics once when the flag is set
  private static void initSizes()
  {
    if (!sizeInitialized)
    {
      sizeInitialized = true;
      if(ServerConfig.tutorialDone)
      {
        ROW_WIDTH /= 2;
        ROW_HEIGHT /= 2;
        ROW_SPACING /= 2;
      }
    }
  }

  @Override
  public final int update()
  {
    int selected = super.update();
    switch(selected)
    {
      case 98:
      {
        if (kind == 0)
        {
          ServerConfig.sbvService.createRequest(ServerConfig.gameData.sessionId, entryId).start3();
          // The 98 is rewritten as 100 so that whoever reads update's result sees 100.
          selected = 100;
        }
        break;
      }
      case 99:
      {
        // Removes the entry and then pops every screen.
        BuffetManager.removeEntry(entryId);
        while (!ScreenManager.isEmpty())
        {
          ScreenManager.pop();
        }
        break;
      }
    }
    return selected;
  }
}
