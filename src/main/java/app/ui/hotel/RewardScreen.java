/*
 * Builds a titled reward panel with a message, the summary's currency totals and a scrolling list
 * of rewards per user. The constructor draws the totals and passes the summary's profiles and
 * rewardItems, read as parallel arrays, to addItemList. addItemList creates the ScrollBar that
 * addPriceLine draws into, so rows are priced only after that list exists. pollResult logs the
 * totals and pops the screen when it is dismissed.
 */
package app.ui.hotel;

import app.economy.CurrencyTracker;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.graphics.HudText;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;
import app.webservice.EventReward;
import app.webservice.RewardItem2;
import app.webservice.RewardSummary;
import app.webservice.UserProfile;

public final class RewardScreen extends Screen2 {
  /**
   * The summary shown by this screen; pollResult logs its totals.
   */
  private RewardSummary reward;
  
  public RewardScreen(String title, String message, RewardSummary summary) {
    reward = summary;
    initTitledPanel(title);
    addElement(new SpriteButton(4870, screenWidth + screenWidth / 16, screenHeight / 2, false));
    // pollResult treats a result of 99, the number given here, as a request to close.
    StateButton stateButton = new StateButton(false, 4662, screenWidth, 0);
    stateButton.setPressedColor(1, 99);
    addElement(stateButton);
    addElement(new TextButton(0, (int)(screenHeight * 0.65F), screenWidth, 70, 0, message, 1));
    int textY = screenHeight * 13 / 16;
    int crowns = reward.totalCrowns;
    int rubies = reward.totalRubies;
    int sapphires = reward.totalSapphires;
    // Sapphires take priority: when positive, only they are drawn. When no total is positive,
    // nothing is drawn.
    if (sapphires > 0) {
      HudText.drawText(panel, screenWidth / 2, textY, 4601, "" + sapphires);
    } else if (crowns > 0 && rubies <= 0) {
      HudText.drawText(panel, screenWidth / 2, textY, 4603, "" + crowns);
    } else if (rubies > 0 && crowns <= 0) {
      HudText.drawText(panel, screenWidth / 2, textY, 4602, "" + rubies);
    } else if (crowns > 0 && rubies > 0) {
      // With both crowns and rubies, the width is split in thirds, e.g. x = 160 and 320 on a
      // 480-wide screen.
      HudText.drawText(panel, screenWidth * 2 / 6, textY, 4603, "" + crowns);
      HudText.drawText(panel, screenWidth * 4 / 6, textY, 4602, "" + rubies);
    } 
    addItemList(reward.profiles, reward.rewardItems);
  }
  
  ScrollBar itemList;
  
  /**
   * Reads items with the same index as profiles, so items must be at least as long. The content
   * height counts every profile, including entries that add no row. A null or empty profiles array
   * leaves itemList null and adds only a centred note.
   */
  private void addItemList(UserProfile[] profiles, RewardItem2[] items) {
    if (profiles != null && profiles.length != 0) {
      this.itemList = new ScrollBar(screenWidth / 10, screenHeight / 8, PetListItem.getItemWidth() + screenWidth / 5, screenHeight / 2, profiles.length * PetListItem.getItemHeight(), true);
      addElement(this.itemList);
      int rowY = 0;
      for (int i = 0; i < profiles.length; i++) {
        // An event-user entry with a negative eventId adds no row and does not advance rowY, so later
        // rows move up.
        if (profiles[i].userId != ServiceConfig.serviceTable.eventUserId) {
          // PetListItem gets i + 1, the 1-based index into profiles, so skipped entries still use
          // up an index.
          this.itemList.addChild(new PetListItem(0, rowY, profiles[i], i + 1));
          // quantity, type and level fill the crowns, rubies and sapphires parameters of
          // addPriceLine.
          addPriceLine(rowY, items[i].quantity, items[i].type, items[i].level);
          rowY += PetListItem.getItemHeight();
        } else if (items[i].eventId >= 0) {
          // entries of the event user show the title of the matching event reward
          int eventId = items[i].eventId;
          EventReward eventReward = null;
          for (int m = 0; m < ServiceConfig.serviceTable.eventRewards.length; m++) {
            if (ServiceConfig.serviceTable.eventRewards[m].id == eventId) {
              eventReward = ServiceConfig.serviceTable.eventRewards[m];
              break;
            } 
          } 
          this.itemList.addChild(new TextButton(0, rowY, (int)(screenWidth * 0.7F), screenHeight / 8, 0, (eventReward != null) ? eventReward.title : "", 2));
          // Raised by a sixth of a row compared with profile rows, e.g. 33 pixels with 200-pixel
          // rows.
          addPriceLine(rowY - PetListItem.getItemHeight() / 6, items[i].quantity, items[i].type, items[i].level);
          rowY += PetListItem.getItemHeight();
        } 
      } 
    } else {
      TextButton textButton = new TextButton(screenWidth / 16, screenHeight * 6 / 8, screenWidth - screenWidth / 8, 72, 0, StringTable.getString(1245208), 1);
      textButton.shadow = false;
      textButton.centered = true;
      addElement(textButton);
    } 
  }
  
  /**
   * Uses the same priority as the constructor. x is three quarters of the width and y drops a
   * quarter row, e.g. 400 becomes 450 with 200-pixel rows. When both amounts are shown they sit 24
   * pixels either side of x, with rubies 4 pixels lower.
   */
  private void addPriceLine(int y, int crowns, int rubies, int sapphires) {
    int x = screenWidth * 6 / 8;
    y += PetListItem.getItemHeight() / 4;
    if (sapphires > 0) {
      HudText.drawText(this.itemList, x, y, 4601, "" + sapphires);
    } else {
      if (crowns > 0 && rubies <= 0) {
        HudText.drawText(this.itemList, x, y, 4603, "" + crowns);
        return;
      }
      if (rubies > 0 && crowns <= 0) {
        HudText.drawText(this.itemList, x, y, 4602, "" + rubies);
        return;
      }
      if (rubies > 0 && crowns > 0) {
        HudText.drawText(this.itemList, x - 24, y, 4603, "" + crowns);
        HudText.drawText(this.itemList, x + 24, y + 4, 4602, "" + rubies);
      } 
    } 
  }
  
  @Override
  public final int pollResult() {
    int result = super.pollResult();
    // The totals are logged before the pop. Any other result leaves the screen open.
    if (result == 99 || KeyInput.isReleased(4)) {
      CurrencyTracker.logCurrencyChange(reward.totalCrowns, reward.totalRubies, reward.totalSapphires, "Reward");
      SceneManager.pop();
    } 
    return result;
  }
}
