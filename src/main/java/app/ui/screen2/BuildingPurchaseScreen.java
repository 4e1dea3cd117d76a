/*
 * Asks the player to confirm buying one building, whose index picks an entry of the data set's
 * building list. The constructor copies that building's crown, ruby and sapphire costs into fields
 * and shows one icon row for each non-zero cost, along with a sprite and the close, cancel and OK
 * buttons. handleInput closes the screen on result 99 or a release of key 4, then passes every
 * result to onChoice. On OK, onChoice either completes the purchase and restarts the screen stack
 * on ItemTypeScreen, or shows a dialog for the first currency that falls short.
 */
package app.ui.screen2;

import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.input.KeyInput;
import app.sprite.AnimatedActor;
import app.ui.draw.TextDraw;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.ObjectSprite;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class BuildingPurchaseScreen extends Screen {

  public BuildingPurchaseScreen(int buildingIndex) {
    initWithTitle(StringTable.getString(3407872));

    purchasedSymbol_ = buildingIndex;
    // The costs are copied into int fields here, so onChoice compares against these copies and not
    // against the data set entry.
    costA_ = ServiceConfig.dataSet.buildings[purchasedSymbol_].costCrown;
    costB_ = ServiceConfig.dataSet.buildings[purchasedSymbol_].costRuby;
    costC_ = ServiceConfig.dataSet.buildings[purchasedSymbol_].costSapphire;

    int centerX = contentWidth / 2;

    TextButton messageText = new TextButton(0, (int) (contentHeight * 0.51f), contentWidth, 60, 0, StringTable.getString(3407873), 1);
    messageText.shadow = true;
    messageText.multiline = true;
    addElement(messageText);

    // One row per non-zero cost, stacked downwards.
    int costY = (int) (contentHeight * 0.7f);
    // Rows step down by 28 after the crown row and by 23 after the ruby row, so with only crowns
    // and sapphires set the sapphire row sits at 70% of the height plus 28.
    if (costA_ > 0) {
      TextDraw.addIconCountToElement(layout, contentWidth / 2, costY, 4603, costA_);
      costY += 28;
    }
    if (costB_ > 0) {
      TextDraw.addIconCountToElement(layout, contentWidth / 2, costY, 4602, costB_);
      costY += 23;
    }
    if (costC_ > 0) {
      TextDraw.addIconCountToElement(layout, contentWidth / 2, costY, 4601, costC_);
    }

    ObjectSprite buildingSprite = new ObjectSprite(new AnimatedActor((short) 0x4010), contentWidth / 2, (int) (contentHeight * 0.37f), false);
    addElement(buildingSprite);

    TowerSprite closeButton = new TowerSprite(false, 4662, contentWidth, 0);
    // Cancel and OK sit 60 px to each side of the centre, at seven eighths of the content height.
    TowerSprite cancelButton = new TowerSprite(false, 4677, centerX - 60, contentHeight * 7 / 8);
    TowerSprite okButton = new TowerSprite(false, 4678, centerX + 60, contentHeight * 7 / 8);

    // Close and cancel both carry result 99 and OK carries 10, which are the values that
    // handleInput and onChoice compare against.
    closeButton.setColor(1, 99);
    cancelButton.setColor(1, 99);
    okButton.setColor(1, 10);
    addElement(okButton);
    addElement(cancelButton);
    addElement(closeButton);
  }

  @Override
  public final int handleInput() {
    int result = super.handleInput();
    // A result of 99 always closes the screen, but a key release closes it only while this screen
    // is on top of the stack.
    if (result == 99 || (ScreenManager.peek() == this && KeyInput.isKeyReleased(4))) {
      ScreenManager.pop();
    }
    // onChoice gets the result even when the screen has just been popped.
    onChoice(result);
    return result;
  }

  @Override
  protected final void onChoice(int choice) {
    switch (choice) {
      // Results 100 and 101 come from the shortfall dialogs below: a player who is not logged in
      // is sent to ShopScreen, and otherwise the screen is popped.
      case 100:
      case 101:
        if (!ServiceConfig.loggedIn) {
          ScreenManager.push(new ShopScreen());
        } else {
          ScreenManager.pop();
        }
        break;
      case 10:
        // All three balances must cover their costs, so a zero cost passes whenever that balance
        // is not negative.
        if (ServiceConfig.dataSet.currentCrowns >= costA_ && ServiceConfig.dataSet.currentRubies >= costB_ && ServiceConfig.dataSet.currentSapphires >= costC_) {
          EventLog.unlockColumn(purchasedSymbol_);
          EventLog.deductCosts(costA_, costB_, costC_, "New building");
          // The whole stack is emptied so that ItemTypeScreen becomes the only screen after the
          // purchase.
          while (!ScreenManager.isEmpty()) {
            ScreenManager.pop();
          }
          MusicPlayer.switchTrack(7, 0, true, true);
          MusicPlayer.stopAll();
          ScreenManager.push(new ItemTypeScreen(1, (short) purchasedSymbol_, true));
        } else if (costA_ > ServiceConfig.dataSet.currentCrowns) {
          ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604489), 4661, 100, -1, -1));
        } else if (costB_ > ServiceConfig.dataSet.currentRubies) {
          ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
        } else {
          ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604491), 4661, 101, -1, -1));
        }
        break;
      default:
        break;
    }
  }

  /**
   * Building index; it picks the costs and is passed to unlockColumn and to ItemTypeScreen.
   */
  private int purchasedSymbol_;
  private int costA_;
  private int costB_;
  private int costC_;
}
