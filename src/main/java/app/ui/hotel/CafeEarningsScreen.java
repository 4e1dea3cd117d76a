/*
 * Shows the cash, food and bonus earned from the cafe and logs that change through CurrencyTracker
 * once, when it is constructed. Each amount is drawn only when positive: cash or food alone is
 * centred, and both together split to one third and two thirds of the width. The close button (99)
 * or the back key pops the screen.
 */
package app.ui.hotel;

import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.graphics.HudText;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;

public final class CafeEarningsScreen extends Screen2 {
   int cashEarned;
   int foodEarned;
   int bonusEarned;

   public CafeEarningsScreen(int cashEarned, int foodEarned, int bonusEarned) {
      MusicPlayer.switchTrack(41, 0, true, true);
      MusicPlayer.rewind();
      this.initTitledPanel(StringTable.getString(1572872));
      this.cashEarned = cashEarned;
      this.foodEarned = foodEarned;
      this.bonusEarned = bonusEarned;
      // The logging happens in the constructor, so each construction records the earnings once
      // more, whether or not the player sees the screen.
      CurrencyTracker.logCurrencyChange(this.cashEarned, this.foodEarned, this.bonusEarned, "Cafe earnings");
      TextButton topText = new TextButton(0, (int)((float)screenHeight * 0.3F), screenWidth, screenHeight, 0, StringTable.getString(196616), 1);
      TextButton bottomText = new TextButton(0, (int)((float)screenHeight * 0.7F), screenWidth, screenHeight, 0, StringTable.getString(196617), 1);
      topText.shadow = true;
      topText.centered = false;
      bottomText.shadow = true;
      bottomText.centered = false;
      this.addElement(topText);
      this.addElement(bottomText);
      int rowY = screenHeight / 2;
      // Bonus is drawn at 45% width on the same row as the earnings amounts.
      if (this.bonusEarned > 0) {
         HudText.drawText(this.panel, screenWidth * 45 / 100, rowY, 4601, "" + this.bonusEarned);
      }

      // Cash and food are centred when only one is positive, and spread to one third and two
      // thirds when both are. With both at 0, only the bonus, if any, appears.
      if (this.cashEarned > 0 && this.foodEarned <= 0) {
         HudText.drawText(this.panel, screenWidth / 2, rowY, 4603, "" + this.cashEarned);
      } else if (this.foodEarned > 0 && this.cashEarned <= 0) {
         HudText.drawText(this.panel, screenWidth / 2, rowY, 4602, "" + this.foodEarned);
      } else if (this.cashEarned > 0 && this.foodEarned > 0) {
         HudText.drawText(this.panel, screenWidth * 2 / 6, rowY, 4603, "" + this.cashEarned);
         HudText.drawText(this.panel, screenWidth * 4 / 6, rowY, 4602, "" + this.foodEarned);
      }

      StateButton closeButton = new StateButton(false, 4662, screenWidth, 0);
      closeButton.setPressedColor(1, 99);
      this.addElement(closeButton);
   }

   @Override
   public final int pollResult() {
      int result = super.pollResult();
      if (result == 99 || KeyInput.isReleased(4)) {
         SceneManager.pop();
      }

      return result;
   }
}
