/*
 * Shows a titled logo over a parent screen and keeps polling that parent each frame, so the screen
 * beneath keeps updating. The logo scale swings between the targets 255 and 384: each time the
 * Interpolator stops moving, pollResult sets the other target and flips pulseUp. The close code
 * (99) or the back key pops twice, removing this screen and the one below it.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.easing.Interpolator;
import c.a.a.a.d.KeyInput;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;

public final class SplashScreen extends Screen2 {
   private Screen2 parent;
   private String title;
   private Interpolator pulse;
   private boolean pulseUp;
   private TargetMarker logo;
   private TextButton titleLabel;

   public SplashScreen(Screen2 parent, String title) {
      this.initTitledPanel("");
      this.parent = parent;
      this.title = title;
      int centerX = screenWidth / 2;
      int centerY = screenHeight / 2;
      this.pulse = new Interpolator(255, 64, 2);
      this.pulse.setTarget(384);
      this.pulseUp = true;
      this.logo = new TargetMarker(new SpritePlayer((short)14572), centerX, centerY - 71, false);
      this.addElement(this.logo);
      this.titleLabel = new TextButton(screenWidth / 8, centerY, screenWidth - screenWidth / 4, 288, 0, this.title, 0);
      this.titleLabel.shadow = true;
      this.titleLabel.centered = false;
      this.addElement(this.titleLabel);
      StateButton closeButton = new StateButton(false, 4662, screenWidth, 0);
      closeButton.setPressedColor(1, 99);
      this.addElement(closeButton);
   }

   @Override
   public final int pollResult() {
      // flip is always true, so flip ^ pulseUp simply inverts pulseUp.
      boolean flip = true;
      int result = super.pollResult();
      if (this.parent != null) {
         // The parent's own result is discarded; only this screen's result is returned.
         this.parent.pollResult();
      }

      this.pulse.step();
      // Swing the logo scale back and forth between the two targets
      if (!this.pulse.isMoving()) {
         if (this.pulseUp) {
            this.pulse.setTarget(255);
            this.pulseUp = flip ^ this.pulseUp;
         } else {
            this.pulse.setTarget(384);
            this.pulseUp = flip ^ this.pulseUp;
         }
      }

      // The scale follows the current target, not the in-between value, shifted left 8 bits: 255
      // gives 65280 and 384 gives 98304.
      this.logo.scale = this.pulse.getTarget() << 8;
      if (result == 99 || KeyInput.isReleased(4)) {
         SceneManager.pop();
         SceneManager.pop();
      }

      return result;
   }

   @Override
   protected final void onStep(int result) {
   }
}
