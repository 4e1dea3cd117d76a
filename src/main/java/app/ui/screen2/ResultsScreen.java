/*
 * Shows a body text and the player's current crowns, rubies and sapphires inside a scroll panel,
 * with OK (98) and close (99) buttons. active4 stays true until the screen is closed by any route.
 * OK also sets submitted and phase 1. When a call ends with active4 false and submitted true,
 * handleInput pushes CreateAccountScreen filled in with the stored user name, e-mail and phone.
 * onChoice dismisses the open dialog on choice 3.
 */
package app.ui.screen2;

import app.currency.tracking.ServiceConfig;
import app.input.KeyInput;
import app.ui.draw.PanelDrawer;
import app.ui.draw.TextDraw;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class ResultsScreen extends Screen {

  public boolean active4;

  public ResultsScreen() {
    initWithTitle(StringTable.getString(524288));
    submitted = false;
    active4 = true;
    phase = 0;

    // The panel width is 90% of the content width, divided by 16 and rounded down, then one step
    // of 16 added; at width 600 that gives 540, then 33 steps plus one, so 544.
    int panelWidth = ((int) (contentWidth * 0.9f) / 16 + 1) * 16;
    int panelY = (int) (contentHeight * 0.15f);
    int panelHeight = (int) (contentHeight * 0.6f);
    int panelX = (contentWidth - panelWidth) / 2;

    String bodyText = StringTable.getString(524289);
    int textHeight = PanelDrawer.measureText(bodyText, 2, panelWidth);
    // The scrollable height is the measured text plus 46 px, which leaves room for the reward row
    // below the text.
    ScrollPanel resultsPanel = new ScrollPanel(panelX, panelY, panelWidth, panelHeight, textHeight + 46, true);

    TextButton bodyLabel = new TextButton(0, 0, panelWidth, textHeight, 0, bodyText, 2);
    bodyLabel.multiline = false;
    bodyLabel.shadow = true;
    resultsPanel.addChild(bodyLabel);

    int sapphires = ServiceConfig.dataSet.currentSapphires;
    int crowns = ServiceConfig.dataSet.currentCrowns;
    int rubies = ServiceConfig.dataSet.currentRubies;

    int rewardY = textHeight;
    // This x is relative to the panel, 25 px left of its middle.
    int centerX = (panelWidth - 25) / 2;
    if (sapphires > 0) {
      TextDraw.addTextToElement(resultsPanel, centerX, rewardY, 4601, "" + sapphires);
    }
    if (crowns > 0 && rubies <= 0) {
      // When sapphires are also shown, the other currency moves to four sixths of the content
      // width, not of the panel width.
      TextDraw.addTextToElement(resultsPanel, sapphires > 0 ? contentWidth * 4 / 6 : centerX, rewardY, 4603, "" + crowns);
    } else if (rubies > 0 && crowns <= 0) {
      TextDraw.addTextToElement(resultsPanel, sapphires > 0 ? contentWidth * 4 / 6 : centerX, rewardY, 4602, "" + rubies);
    } else if (crowns > 0 && rubies > 0) {
      TextDraw.addTextToElement(resultsPanel, contentWidth * 2 / 6, rewardY, 4603, "" + crowns);
      TextDraw.addTextToElement(resultsPanel, contentWidth * 4 / 6, rewardY, 4602, "" + rubies);
    }
    addElement(resultsPanel);

    int buttonY = contentHeight - 29;

    TowerSprite okButton = new TowerSprite(false, 4678, contentWidth / 2, buttonY);
    okButton.setColor(1, 98);
    addElement(okButton);

    TowerSprite closeButton = new TowerSprite(false, 4662, contentWidth, 0);
    closeButton.setColor(1, 99);
    addElement(closeButton);

    // The icon's x is 17/16 of the content width, outside the content area.
    addElement(new Icon(4869, contentWidth + contentWidth / 16, contentHeight / 2, false));
  }

  @Override
  public final int handleInput() {
    int result = super.handleInput();
    // In phase 1, the screen is popped once no dialog is showing.
    if (phase == 1) {
      if (!isShowingDialog()) {
        active4 = false;
        ScreenManager.pop();
      }
    } else {
      // Excludes 98 and 99 because cases 98 and 99 below already pop, which avoids a double pop.
      if (result != 98 && result != 99 && KeyInput.isKeyReleased(4)) {
        active4 = false;
        ScreenManager.pop();
      }
      switch (result) {
        case 98:
          phase = 1;
          submitted = false;
          active4 = false;
          submitted = true;
          ScreenManager.pop();
          break;
        case 99:
          active4 = false;
          ScreenManager.pop();
          break;
        default:
          break;
      }
    }
    // Open the account screen once this one is closed through OK.
    if (!active4 && submitted) {
      ScreenManager.push(new CreateAccountScreen(
          ServiceConfig.dataSet.user.userName,
          ServiceConfig.dataSet.user.email,
          ServiceConfig.dataSet.user.phone,
          false));
    }
    return result;
  }

  @Override
  protected final void onChoice(int choice) {
    switch (choice) {
      // Choice 3 closes the dialog that is showing; every other choice is ignored.
      case 3:
        dismissDialog();
        break;
      default:
        break;
    }
  }

  public boolean submitted;
  private int phase;
}
