/*
 * Shows a scrolling message with the last reward amounts (bonus, cash, food) from
 * ServiceConfig.serviceTable. When confirmed, it hands over to the account form. openAccountMenu
 * starts true and is cleared on every path that pops the screen. submitted is set only by the
 * confirm code (98). The end of pollResult pushes AccountScreen, filled from the stored settings,
 * only when both flags allow it, then resets submitted so this happens once.
 */
package app.ui.hotel;

import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.graphics.FrameUtil;
import app.ui.graphics.HudText;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;

public final class ResultsScreen extends Screen2 {
   public boolean submitted;
   public boolean openAccountMenu;
   private int phase;

   public ResultsScreen() {
      this.initTitledPanel(StringTable.getString(524288));
      this.submitted = false;
      this.openAccountMenu = true;
      this.phase = 0;
      // The box is 90% of the width rounded up past the next multiple of 32: 480 → 432 → 13 → 14 ×
      // 32 = 448.
      int boxWidth = ((int)((float)screenWidth * 0.9F) / 32 + 1) * 32;
      int boxY = (int)((float)screenHeight * 0.15F);
      int boxX = (screenWidth - boxWidth) / 2;
      String message = StringTable.getString(524289);
      int textHeight = FrameUtil.measureText(message, 2, boxWidth);
      // The scroll content is textHeight + 92 tall, leaving room below the text for the amount
      // rows drawn at y = textHeight.
      ScrollBar scroller = new ScrollBar(boxX, boxY, boxWidth, (int)((float)screenHeight * 0.6F), textHeight + 92, true);
      TextButton messageText = new TextButton(0, 0, boxWidth, textHeight, 0, message, 2);
      messageText.centered = false;
      messageText.shadow = true;
      scroller.addChild(messageText);
      int bonus = ServiceConfig.serviceTable.lastBonus;
      int cash = ServiceConfig.serviceTable.lastCash;
      int food = ServiceConfig.serviceTable.lastFood;
      int iconX = (boxWidth - 49) / 2;
      if (bonus > 0) {
         HudText.drawText(scroller, iconX, textHeight, 4601, "" + bonus);
      }

      // When a bonus is shown, a lone cash or food amount moves to four sixths of the width so it
      // does not sit at iconX with the bonus.
      if (cash > 0 && food <= 0) {
         HudText.drawText(scroller, bonus > 0 ? screenWidth * 4 / 6 : iconX, textHeight, 4603, "" + cash);
      } else if (food > 0 && cash <= 0) {
         HudText.drawText(scroller, bonus > 0 ? screenWidth * 4 / 6 : iconX, textHeight, 4602, "" + food);
      } else if (cash > 0 && food > 0) {
         HudText.drawText(scroller, screenWidth * 2 / 6, textHeight, 4603, "" + cash);
         HudText.drawText(scroller, screenWidth * 4 / 6, textHeight, 4602, "" + food);
      }

      this.addElement(scroller);
      int buttonY = screenHeight - 59;
      StateButton button = new StateButton(false, 4678, screenWidth / 2, buttonY);
      button.setPressedColor(1, 98);
      this.addElement(button);
      button = new StateButton(false, 4662, screenWidth, 0);
      button.setPressedColor(1, 99);
      this.addElement(button);
      this.addElement(new SpriteButton(4869, screenWidth + screenWidth / 16, screenHeight / 2, false));
   }

   @Override
   public final int pollResult() {
      int result = super.pollResult();
      // Phase 1, set by confirm, waits until no dialog is open before popping.
      if (this.phase == 1) {
         if (!this.hasDialog()) {
            this.openAccountMenu = false;
            SceneManager.pop();
         }
      } else {
         // Skipped when submit or close fired this frame, because cases 98 and 99 pop too.
         if (result != 98 && result != 99 && KeyInput.isReleased(4)) {
            this.openAccountMenu = false;
            SceneManager.pop();
         }

         switch (result) {
            case 98:
               this.phase = 1;
               this.submitted = false;
               this.openAccountMenu = false;
               this.submitted = true;
               SceneManager.pop();
               break;
            case 99:
               this.openAccountMenu = false;
               SceneManager.pop();
         }
      }

      // Once closed after confirming, continue to the account menu
      if (!this.openAccountMenu && this.submitted) {
         SceneManager.push(new AccountScreen(ServiceConfig.serviceTable.settings.email, ServiceConfig.serviceTable.settings.password, ServiceConfig.serviceTable.settings.repeatPassword, false));
         this.submitted = false;
      }

      return result;
   }

   @Override
   protected final void onStep(int result) {
      // Code 3 dismisses the open dialog.
      if (result == 3) {
         this.dismissDialog();
      }

   }
}
