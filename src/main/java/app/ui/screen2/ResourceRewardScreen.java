/*
 * Shows a reward screen for fixed crown, ruby and sapphire counts passed to the constructor, and
 * draws at most two of them as text. When the screen is dismissed, handleInput logs the same three
 * counts as a "Reward" spend and then pops the screen.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.draw.TextDraw;
import app.ui.widget.Icon;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;

public final class ResourceRewardScreen extends Screen {
	
  /**
   * These counts are kept only so handleInput can log them, since the drawn text is built once in
   * the constructor.
   */
  private int crowns;
  private int rubies;
  private int sapphires;

  public ResourceRewardScreen(String title, String productLabel, int crowns, int rubies, int sapphires) {
    this.crowns = crowns;
    this.rubies = rubies;
    this.sapphires = sapphires;
    initWithTitle(title);
    
    addElement(new Icon(4870, contentWidth+contentWidth/16, contentHeight/2, false));
    TowerSprite towerSprite = new TowerSprite(false, 4662, contentWidth,0);
    towerSprite.setColor(1, 99);
    addElement(towerSprite);

    TextButton confoPopup = new TextButton(0, (int)(contentHeight*0.37f), contentWidth, 34, 0, productLabel, 1);
    addElement(confoPopup);
    int hMid = (int)(contentHeight*0.65f);
    // A positive sapphire count hides the other two counts, and when no count is positive nothing
    // is drawn.
    if (sapphires > 0) {
      TextDraw.addTextToLayout(layout, contentWidth / 2, hMid, 
                               4601, sapphires + "");
    } else if ((crowns > 0) && (rubies <= 0)) {
      TextDraw.addTextToLayout(layout, contentWidth / 2, hMid, 
                               4603, crowns + "");
    } else if ((rubies > 0) && (crowns <= 0)) {
      TextDraw.addTextToLayout(layout, contentWidth / 2, hMid, 
                               4602, rubies + "");
    } else
      if ((crowns > 0) && (rubies > 0)) {
      // Both counts are shown side by side at a third and two thirds of the width, for example x
      // 200 and 400 for a width of 600.
      TextDraw.addTextToLayout(layout, (contentWidth * 2) / 6, hMid, 
                               4603, crowns + "");

      TextDraw.addTextToLayout(layout, (contentWidth * 4) / 6, hMid, 
                               4602, rubies + "");

    }

  }

  @Override
  public final int handleInput() {
    int cmd = super.handleInput();
    // 99 is the value given to the tower sprite's setColor, and the spend is logged before the pop
    // so it is recorded for this screen.
    if ((cmd == 99) || (KeyInput.isKeyReleased(4))) {
      CurrencyTracker.logSpend(crowns, rubies, sapphires, "Reward");
      ScreenManager.pop();
    }
    return cmd;
  }
}
