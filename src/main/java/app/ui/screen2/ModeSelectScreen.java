/*
 * Shows the icon for a mode with a back arrow, a forward arrow and a close button, and records in
 * the static confirmed flag whether the player went forward. The constructor resets confirmed to
 * false. Command 99 or key 4 pops only this screen. Command 10 sets confirmed and pops every
 * screen, so code reading the flag afterwards sees true only after the forward arrow.
 */
package app.ui.screen2;

import app.input.KeyInput;
import app.sprite.AnimatedActor;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.ObjectSprite;
import app.ui.widget.TowerSprite;
import app.ui.widget.Widget;

public final class ModeSelectScreen extends Screen {
   public static boolean confirmed;
   private static short[] iconIds = new short[]{12961, 12960, 12935, 12936, 12937, 12938, 12939, 12940, 12941, 12942, 12943, 12958, 12944};

   public ModeSelectScreen(String title, int mode) {
      this.initWithTitle(title);
      confirmed = false;
      int buttonY = (int)(this.contentHeight * 0.87F);
      int centerX = (int)(this.contentWidth * 0.5F);
      AnimatedActor ani = new AnimatedActor(iconIds);
      // The frame set index is mode + 1, so mode 0 selects set 1.
      ani.switchFrameSet(mode + 1);
      Widget icon = new ObjectSprite(ani, this.contentWidth / 2, this.contentHeight / 2, false);
      icon.scale = 49152;
      this.addElement(icon);
      TowerSprite cancel = new TowerSprite(false, 4662, this.contentWidth, 0);
      TowerSprite leftArrow = new TowerSprite(false, 4677, centerX - 60, buttonY);
      TowerSprite rightArrow = new TowerSprite(false, 4678, centerX + 60, buttonY);
      cancel.setColor(1, 99);
      // The back arrow reports the same command 99 as the close button, so both simply leave.
      leftArrow.setColor(1, 99);
      rightArrow.setColor(1, 10);
      this.addElement(rightArrow);
      this.addElement(leftArrow);
      this.addElement(cancel);
   }

   @Override
   public final int handleInput() {
      int cmd = super.handleInput();
      if (cmd == 99 || KeyInput.isKeyReleased(4)) {
         ScreenManager.pop();
      }

      if (cmd == 10) {
         confirmed = true;

         while(!ScreenManager.isEmpty()) {
            ScreenManager.pop();
         }
      }

      return cmd;
   }
}
