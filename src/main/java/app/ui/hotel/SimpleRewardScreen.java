/*
 * Shows a titled panel with a message and up to two currency amounts, then logs those amounts and
 * pops itself when dismissed. The constructor stores the amounts and draws them, and pollResult
 * closes the screen on a result of 99 or a released key 4.
 */
package app.ui.hotel;

import app.economy.CurrencyTracker;
import c.a.a.a.d.KeyInput;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.graphics.HudText;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;

public final class SimpleRewardScreen extends Screen2 {
  private int crownAmount;
  
  private int rubyAmount;
  
  private int sapphireAmount;
  
  public SimpleRewardScreen(String title, String message, int crowns, int rubies, int sapphires) {
    this.crownAmount = crowns;
    this.rubyAmount = rubies;
    this.sapphireAmount = sapphires;
    initTitledPanel(title);
    addElement(new SpriteButton(4870, screenWidth + screenWidth / 16, screenHeight / 2, false));
    StateButton stateButton = new StateButton(false, 4662, screenWidth, 0);
    stateButton.setPressedColor(1, 99);
    addElement(stateButton);
    addElement(new TextButton(0, (int)(screenHeight * 0.37F), screenWidth, 70, 0, message, 1));
    int textY = (int)(screenHeight * 0.65F);
    // Sapphires take priority: when positive, only they are drawn. Otherwise a lone positive crown
    // or ruby amount is centred, or both are drawn at thirds of the width. When none is positive,
    // nothing is drawn.
    if (this.sapphireAmount > 0) {
      HudText.drawText(panel, screenWidth / 2, textY, 4601, "" + this.sapphireAmount);
    } else {
      if (this.crownAmount > 0 && this.rubyAmount <= 0) {
        HudText.drawText(panel, screenWidth / 2, textY, 4603, "" + this.crownAmount);
        return;
      }
      if (this.rubyAmount > 0 && this.crownAmount <= 0) {
        HudText.drawText(panel, screenWidth / 2, textY, 4602, "" + this.rubyAmount);
        return;
      }
      if (this.crownAmount > 0 && this.rubyAmount > 0) {
        HudText.drawText(panel, screenWidth * 2 / 6, textY, 4603, "" + this.crownAmount);
        HudText.drawText(panel, screenWidth * 4 / 6, textY, 4602, "" + this.rubyAmount);
      } 
    } 
  }
  
  @Override
  public final int pollResult() {
    int result = super.pollResult();
    // The stored amounts are logged before the pop. Any other result leaves the screen open.
    if (result == 99 || KeyInput.isReleased(4)) {
      CurrencyTracker.logCurrencyChange(this.crownAmount, this.rubyAmount, this.sapphireAmount, "Reward");
      SceneManager.pop();
    } 
    return result;
  }
}
