/*
 * Shows the crowns, rubies and sapphires earned at the cafe. The constructor switches the music
 * track, records the three amounts through CurrencyTracker, adds two text lines and places a count
 * for each positive amount at the middle of the content. handleInput pops the screen on the close
 * result 99 or on a release of key 4, without checking which screen is on top.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.input.KeyInput;
import app.ui.draw.TextDraw;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class CafeEarningsScreen extends Screen {

  public CafeEarningsScreen(int crowns, int rubies, int sapphires) {
    MusicPlayer.switchTrack(41, 0, true, true);
    MusicPlayer.stopAll();
    initWithTitle(StringTable.getString(1572872));
    amountA = crowns;
    amountB = rubies;
    amountC = sapphires;

    // This is recorded once, when the screen is built, and not when it is closed.
    CurrencyTracker.logSpend(amountA, amountB, amountC, "Cafe earnings");

    TextButton peopleText = new TextButton(0, (int) (contentHeight * 0.3f), contentWidth, contentHeight, 0, StringTable.getString(196616), 1);
    TextButton yayText = new TextButton(0, (int) (contentHeight * 0.7f), contentWidth, contentHeight, 0, StringTable.getString(196617), 1);
    peopleText.shadow = true;
    peopleText.multiline = false;
    yayText.shadow = true;
    yayText.multiline = false;
    addElement(peopleText);
    addElement(yayText);

    int contentY = contentHeight / 2;
    if (amountC > 0) {
      // The sapphire count is drawn at 45% of the width, on the same row as the other counts.
      TextDraw.addTextToElement(layout, contentWidth * 45 / 100, contentY, 4601, "" + amountC);
    }
    // A single currency is centred, and two are placed at one third and two thirds of the width;
    // at width 600, crowns go at 200, rubies at 400 and sapphires at 270.
    if (amountA > 0 && amountB <= 0) {
      TextDraw.addTextToElement(layout, contentWidth / 2, contentY, 4603, "" + amountA);
    } else if (amountB > 0 && amountA <= 0) {
      TextDraw.addTextToElement(layout, contentWidth / 2, contentY, 4602, "" + amountB);
    } else if (amountA > 0 && amountB > 0) {
      TextDraw.addTextToElement(layout, contentWidth * 2 / 6, contentY, 4603, "" + amountA);
      TextDraw.addTextToElement(layout, contentWidth * 4 / 6, contentY, 4602, "" + amountB);
    }

    TowerSprite closeButton = new TowerSprite(false, 4662, contentWidth, 0);
    closeButton.setColor(1, 99);
    addElement(closeButton);
  }

  @Override
  public final int handleInput() {
    int result = super.handleInput();
    if (result == 99 || KeyInput.isKeyReleased(4)) {
      ScreenManager.pop();
    }
    return result;
  }

  int amountA;
  int amountB;
  int amountC;
}
