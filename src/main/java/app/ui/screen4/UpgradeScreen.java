/*
 * Offers to finish a CookingStation early for a cost taken from its remaining time. The
 * constructor computes the cost, places the title, cost and message labels plus confirm, back and
 * close cards, and stores itself in a static field. Code 10 shows a popup when the cost exceeds
 * GameState.gameData.maxLevel. Otherwise it finishes the station through BuffetManager and sets
 * done, and handleInput pops on the next pass. Code 101 pushes ShopScreen when vibrationOn is
 * false and pops otherwise; code 99 or a key 4 release also pops.
 */
package app.ui.screen4;

import app.cooking.view.BuffetManager;
import app.cooking.view.CookingStation;
import app.core.state.CurrencyLedger;
import app.core.state.GameState;
import app.evtanex.StringTable;
import app.graphics.Effects;
import app.graphics.TextLayout;
import app.input3.KeyState;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;

public final class UpgradeScreen extends Screen
{
private int cost;
private CookingStation station;
private static UpgradeScreen instance = null;
private boolean initialized;
private boolean done;

public UpgradeScreen(CookingStation station)
{
  this.initialized = false;
  this.done = false;
  this.station = station;
  // cost is fixed from the remaining time at construction and stays the same while the screen is
  // open.
  this.cost = CurrencyLedger.getRewardForTime(station.getRemainingTime());
  super.createLayout();
  setAnimating(false);
  String title = StringTable.getString(3604482);
  String costText = "" + this.cost;
  String message = StringTable.getString(3604484);
  // Centers the title, e.g. 320 - 90 = 230 for a title 180 wide on a width of 640.
  int titleX = designWidth / 2 - TextLayout.measureText(title, 1) / 2;
  int rowHeight = designHeight / 5;
  int labelWidth = designWidth * 80 / 100;
  int minX = designWidth * 10 / 100;
  addLabel(titleX, rowHeight, labelWidth, 46, 0, -1, title);
  // The cost row starts 24 left of center, and addLabel shifts its text by the size of image 4602
  // drawn at that spot.
  addLabel(designWidth / 2 - 24, rowHeight * 2, labelWidth, 46, 0, 4602, costText);
  // The message is centered but kept at or right of 10% of the width, e.g. 64 on a width of 640
  // when the message is wider than 512.
  addLabel(Math.max(minX, designWidth / 2 - TextLayout.measureText(message, 1) / 2), rowHeight * 3, labelWidth, 65536, 0, -1, message);
  addElement(new ImageButton(4857, designWidth + designWidth / 16, designHeight / 2, false));
  AnimatedCard closeCard = new AnimatedCard(false, 4662, designWidth, 0);
  AnimatedCard backCard = new AnimatedCard(false, 4677, 0, designHeight);
  AnimatedCard confirmCard = new AnimatedCard(false, 4678, designWidth, designHeight);
  closeCard.setColor(1, 99);
  backCard.setColor(1, 99);
  confirmCard.setStyle(1, 10, 1320);
  addElement(confirmCard);
  addElement(backCard);
  addElement(closeCard);
  this.initialized = true;
  this.done = false;
  instance = this;
}

/**
 * A label with image -1 sits at (x, y); any other image is drawn at (x, y) and pushes the label
 * right and down by its width and height.
 */
private void addLabel(int x, int y, int width, int height, int reserved, int imageId, String text)
{
  int offsetX;
  int offsetY;
  if(imageId != -1)
    {
      addElement(new ImageButton(imageId, x, y));
      offsetX = Effects.imageWidth(imageId);
      offsetY = Effects.imageHeight(imageId);
    }
  else
    {
      offsetY = 0;
      offsetX = 0;
    }

  LabelButton label;
  (label = new LabelButton(offsetX + x, offsetY + y, width, height, 0, text, 1)).filled = false;
  label.bordered = false;
  addElement(label);
}

@Override
public final int handleInput()
{
  int result = super.handleInput();
  // done is set after this check in onResult, so the station finish is followed by a pop on the
  // next call.
  if(result == 99 || this.done || KeyState.wasJustReleased(4))
    ScreenManager.pop();
  onResult(result);
  return result;
}

@Override
protected final void onResult(int result)
{
  switch(result)
  {
  case 10:
    // When cost is above maxLevel, the station is left unfinished and a popup carrying 101 is
    // shown for the case below.
    if(this.cost > GameState.gameData.maxLevel)
      {
        ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604490), 4661, 101, -1, -1));
        return;
      }
    // Only the station is finished here; no purchase entry is recorded on this path.
    BuffetManager.finishStation(this.station);
    this.done = true;
    return;

  case 101:
    // When vibrationOn is false, ShopScreen is pushed over this screen; otherwise this screen
    // pops.
    if(!GameState.vibrationOn)
      {
        ScreenManager.push(new ShopScreen());
        return;
      }
    ScreenManager.pop();
    return;

  default:
  }
}
}
