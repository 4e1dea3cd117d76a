/*
 * Shows a pulsing portrait and a title as an overlay on a parent screen. Each handleInput call
 * also runs the parent's handleInput and ignores what it returns, so the parent keeps updating.
 * The pulse steps a SmoothValue toward 384, then back to 255, over and over, and its display value
 * sets the portrait's scale. Closing with result 99 or a key release pops twice, removing this
 * screen and the one beneath it.
 */
package app.ui.screen2;

import app.input.KeyInput;
import app.sprite.AnimatedActor;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.ObjectSprite;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.animation.SmoothValue;

public final class LoadingScreen extends Screen {

  public LoadingScreen(Screen parentScreen, String title) {
    initWithTitle("");
    this.parentScreen_ = parentScreen;
    title_ = title;

    int centerX = contentWidth / 2;
    int centerY = contentHeight / 2;

    pulse_ = new SmoothValue(255, 64, 2);
    // The first target is 384 (512 minus 128) with pulseUp_ set, so the first reversal aims back
    // at 255.
    pulse_.setTarget(512 - 128);
    pulseUp_ = true;

    portrait_ = new ObjectSprite(new AnimatedActor((short) 0x38EC), centerX, centerY - 36, false);
    addElement(portrait_);
    // The title box starts at one eighth of the width, spans three quarters of it, and is 144 px
    // tall.
    titleText_ = new TextButton(contentWidth / 8, centerY, contentWidth - contentWidth / 4, 12 * 12, 0, title_, 0);
    titleText_.shadow = true;
    titleText_.multiline = false;
    addElement(titleText_);

    TowerSprite closeButton = new TowerSprite(false, 4662, contentWidth, 0);
    closeButton.setColor(1, 99);
    addElement(closeButton);
  }

  @Override
  public final int handleInput() {
    int result = super.handleInput();

    // Keep the screen below updating while this one is shown.
    if (parentScreen_ != null) {
      parentScreen_.handleInput();
    }
    pulse_.step();
    // Flip the pulse direction whenever it has reached its target.
    if (!pulse_.isMoving()) {
      if (pulseUp_) {
        pulse_.setTarget(255);
        pulseUp_ = false;
      } else {
        pulse_.setTarget(512 - 128);
        pulseUp_ = true;
      }
    }
    // The display value is shifted left by 8 bits, so 256 becomes 65536.
    portrait_.scale = pulse_.getDisplayValue() << 8;

    if (result == 99 || KeyInput.isKeyReleased(4)) {
      ScreenManager.pop();
      ScreenManager.pop();
    }

    return result;
  }

  @Override
  protected final void onChoice(int choice) {
  }

  private Screen parentScreen_ = null;
  private String title_ = null;
  private SmoothValue pulse_;
  private boolean pulseUp_;
  private ObjectSprite portrait_ = null;
  private TextButton titleText_ = null;
}
