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

/**
 * Shows a reward summary: currency totals at the bottom and one row per profile, with its own
 * amounts, in a scroll list. Closing the screen logs the totals once.
 */
public final class RewardScreen extends Screen2 {
  /**
   * The summary shown by this screen; pollResult logs its totals.
   */
  private RewardSummary reward;
  
  public RewardScreen(String paramString1, String paramString2, RewardSummary paramRewardSummary) {
    reward = paramRewardSummary;
    initTitledPanel(paramString1);
    addElement(new SpriteButton(4870, screenWidth + screenWidth / 16, screenHeight / 2, false));
    StateButton stateButton = new StateButton(false, 4662, screenWidth, 0);
    stateButton.setPressedColor(1, 99);
    addElement(stateButton);
    addElement(new TextButton(0, (int)(screenHeight * 0.65F), screenWidth, 70, 0, paramString2, 1));
    int i = screenHeight * 13 / 16;
    int j = reward.totalCrowns;
    int k = reward.totalRubies;
    int m = reward.totalSapphires;
    // Sapphires take precedence: with a positive sapphire total, crowns and rubies are not drawn.
    // Crowns and rubies together sit at 1/3 and 2/3 of the width. Nothing is drawn when every
    // total is zero or less.
    if (m > 0) {
      HudText.drawText(panel, screenWidth / 2, i, 4601, "" + m);
    } else if (j > 0 && k <= 0) {
      HudText.drawText(panel, screenWidth / 2, i, 4603, "" + j);
    } else if (k > 0 && j <= 0) {
      HudText.drawText(panel, screenWidth / 2, i, 4602, "" + k);
    } else if (j > 0 && k > 0) {
      HudText.drawText(panel, screenWidth * 2 / 6, i, 4603, "" + j);
      HudText.drawText(panel, screenWidth * 4 / 6, i, 4602, "" + k);
    } 
    addItemList(reward.profiles, reward.rewardItems);
  }
  
  ScrollBar itemList;
  
  /**
   * Profiles and reward items are matched by index, so rewardItems must be at least as long as
   * profiles. A null or empty profile array shows a single notice instead of a list.
   */
  private void addItemList(UserProfile[] paramArrayOfUserProfile, RewardItem2[] paramArrayOfRewardItem2) {
    if (paramArrayOfUserProfile != null && paramArrayOfUserProfile.length != 0) {
      this.itemList = new ScrollBar(screenWidth / 10, screenHeight / 8, PetListItem.getItemWidth() + screenWidth / 5, screenHeight / 2, paramArrayOfUserProfile.length * PetListItem.getItemHeight(), true);
      addElement(this.itemList);
      int j = 0;
      for (int i = 0; i < paramArrayOfUserProfile.length; i++) {
        // An event-user entry with a negative eventId adds no row and does not advance j, so later
        // rows move up.
        if (paramArrayOfUserProfile[i].userId != ServiceConfig.serviceTable.eventUserId) {
          this.itemList.addChild(new PetListItem(0, j, paramArrayOfUserProfile[i], i + 1));
          addPriceLine(j, paramArrayOfRewardItem2[i].quantity, paramArrayOfRewardItem2[i].type, paramArrayOfRewardItem2[i].level);
          j += PetListItem.getItemHeight();
        } else if (paramArrayOfRewardItem2[i].eventId >= 0) {
          // entries of the event user show the title of the matching event reward
          int k = paramArrayOfRewardItem2[i].eventId;
          EventReward eventReward = null;
          for (int m = 0; m < ServiceConfig.serviceTable.eventRewards.length; m++) {
            if (ServiceConfig.serviceTable.eventRewards[m].id == k) {
              eventReward = ServiceConfig.serviceTable.eventRewards[m];
              break;
            } 
          } 
          this.itemList.addChild(new TextButton(0, j, (int)(screenWidth * 0.7F), screenHeight / 8, 0, (eventReward != null) ? eventReward.title : "", 2));
          // The text row's amounts are raised by a sixth of the item height.
          addPriceLine(j - PetListItem.getItemHeight() / 6, paramArrayOfRewardItem2[i].quantity, paramArrayOfRewardItem2[i].type, paramArrayOfRewardItem2[i].level);
          j += PetListItem.getItemHeight();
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
   * Uses the same precedence as the constructor totals. Amounts sit at 3/4 of the width, a quarter
   * item height below the row top. Crowns and rubies together are placed 24 px either side, with
   * rubies 4 px lower.
   */
  private void addPriceLine(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    int i = screenWidth * 6 / 8;
    paramInt1 += PetListItem.getItemHeight() / 4;
    if (paramInt4 > 0) {
      HudText.drawText(this.itemList, i, paramInt1, 4601, "" + paramInt4);
    } else {
      if (paramInt2 > 0 && paramInt3 <= 0) {
        HudText.drawText(this.itemList, i, paramInt1, 4603, "" + paramInt2);
        return;
      }
      if (paramInt3 > 0 && paramInt2 <= 0) {
        HudText.drawText(this.itemList, i, paramInt1, 4602, "" + paramInt3);
        return;
      }
      if (paramInt3 > 0 && paramInt2 > 0) {
        HudText.drawText(this.itemList, i - 24, paramInt1, 4603, "" + paramInt2);
        HudText.drawText(this.itemList, i + 24, paramInt1 + 4, 4602, "" + paramInt3);
      } 
    } 
  }
  
  @Override
  public final int pollResult() {
    int i = super.pollResult();
    // 99 is the code set on the close button; a release of key 4 closes as well.
    if (i == 99 || KeyInput.isReleased(4)) {
      CurrencyTracker.logCurrencyChange(reward.totalCrowns, reward.totalRubies, reward.totalSapphires, "Reward");
      SceneManager.pop();
    } 
    return i;
  }
}
