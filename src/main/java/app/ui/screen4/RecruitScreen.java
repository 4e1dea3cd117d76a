/*
 * Offers to finish a BubbleSprite early for a cost derived from its remaining time. The
 * constructor computes the cost, lays out three label rows plus confirm, back and close cards, and
 * stores itself in a static field. Each input pass pops the screen on code 99, on key 4, or once
 * done is set, and then passes the code to onResult. Code 10 either shows a popup when the cost
 * exceeds GameState.gameData.maxLevel, or records a purchase entry, finishes the bubble and sets
 * done. A 101 from that popup pushes ShopScreen or pops, depending on vibrationOn.
 */
package app.ui.screen4;

import app.cooking.view.BubbleSprite;
import app.cooking.view.BuffetManager;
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

public final class RecruitScreen extends Screen
{
private int cost;
private BubbleSprite bubble;
private static RecruitScreen instance = null;
private boolean initialized;
private boolean done;

public RecruitScreen(BubbleSprite bubble)
{
  this.initialized = false;
  this.done = false;
  this.bubble = bubble;
  // cost is fixed here from the remaining time at construction and does not follow the bubble
  // while the screen is open.
  this.cost = CurrencyLedger.getRewardForTime((int)bubble.getRemainingTime());
  super.createLayout();
  setAnimating(false);
  String title = StringTable.getString(3604482);
  String costText = "" + this.cost;
  String message = StringTable.getString(3604483);
  // Centers the title: with a width of 640 and a title 200 wide, titleX is 320 - 100 = 220.
  int titleX = designWidth / 2 - TextLayout.measureText(title, 1) / 2;
  // Title, cost and message rows sit at one, two and three fifths of the height, e.g. 96, 192 and
  // 288 on a height of 480.
  int rowHeight = designHeight / 5;
  int labelWidth = designWidth * 80 / 100;
  int minX = designWidth * 10 / 100;
  addLabel(titleX, rowHeight, labelWidth, 46, 0, -1, title);
  addLabel(designWidth / 2 - 24, rowHeight * 2, labelWidth, 46, 0, 4602, costText);
  // The message is centered but never starts left of 10% of the width, e.g. 64 on a width of 640
  // once the message is wider than 512.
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
 * With an imageId other than -1, an ImageButton goes at (x, y) and the label shifts right and down
 * by that image's width and height. With -1, the label sits at (x, y).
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
  // done is set inside onResult after this check, so a completed purchase pops on the next call,
  // not on the one that handled code 10.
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
    // When cost exceeds maxLevel, nothing is recorded; the popup carries 101, which the case below
    // handles.
    if(this.cost > GameState.gameData.maxLevel)
      {
        ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604490), 4661, 101, -1, -1));
        return;
      }
    // The purchase entry is recorded before the bubble is finished, built from the profile id and
    // the bubble's id, type and owner id.
    CurrencyLedger.recordPurchase(GameState.purchaseLog.createEntry(GameState.gameData.profileId, this.bubble.getId(), this.bubble.getType(), this.bubble.getOwner().id));
    BuffetManager.finishBubble(this.bubble);
    this.done = true;
    return;

  case 101:
    // When vibrationOn is false, a ShopScreen is pushed on top and this screen stays; otherwise
    // this screen pops.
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
