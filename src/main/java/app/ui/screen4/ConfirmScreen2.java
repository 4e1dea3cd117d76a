/*
 * Shows a titled confirmation prompt with a text block and a confirm card, and records whether the
 * user confirmed. The constructor lays out the widgets. Each input pass runs handleInput: the base
 * Screen returns a result code, the screen pops on code 99 or a release of key 4, and the code
 * then goes to onResult. In onResult, code 10 sets confirmed and pops. isConfirmed reports that
 * flag, which stays false unless code 10 arrived.
 */
package app.ui.screen4;

import app.evtanex.StringTable;
import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;

public final class ConfirmScreen2 extends Screen
{
/**
 * Set false by the constructor and set true only by result code 10 in onResult.
 */
boolean confirmed;
private static int[] scaleValues = {
  65536, 50000, 50000, 50000, 50000, 65536, 50000, 14000, 65536, 48000,
  50000, 50000, 50000, 50000, 65536, 65536, 65536, 65536, 65536, 65536,
  65536, 40000, 65536, 40000, 48000, 48000
};
private static int[] sizeValues = {
  128, 200, 140, 200, 200, 128, 200, 250, 128, 150, 128, 200,
  200, 200, 128, 128, 128, 128, 200, 200, 200, 128, 128, 128, 150, 150
};
private static int[] baseValues = {
  192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192,
  192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 192
};
private static int[] lowValues = {
  50, 50, 50, 50, 55, 50, 65, 5, 50, 50, 50, 50,
  50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50
};
private static int[] highValues = {
  90, 90, 20, 90, 95, 90, 65, 50, 80, 95, 90, 90,
  50, 40, 90, 90, 90, 90, 80, 50, 50, 95, 95, 95, 95, 95
};

public final boolean isConfirmed()
{
  return this.confirmed;
}

/**
 * When hideBackButtons is true, the back and close cards are never added, so the confirm card and
 * key 4 are the only ways out.
 */
public ConfirmScreen2(boolean hideBackButtons)
{
  initLayoutWithTitle(StringTable.getString(131081));
  // With a design width of 640, margin is 40 and buttonInset is 80, so the back and confirm cards
  // sit 80 units in from the bottom corners.
  int margin = designWidth / 16;
  int buttonInset = designWidth / 8;
  this.confirmed = false;
  addElement(new ImageButton(4872, designWidth + designWidth / 16, designHeight / 2, false));

  AnimatedCard closeCard;
  (closeCard = new AnimatedCard(false, 4662, designWidth, 0)).setColor(1, 99);
  AnimatedCard backCard;
  (backCard = new AnimatedCard(false, 4677, buttonInset, designHeight - buttonInset)).setColor(1, 99);
  AnimatedCard confirmCard;
  (confirmCard = new AnimatedCard(false, 4678, designWidth - buttonInset, designHeight - buttonInset)).setStyle(1, 10, 1320);

  // The text box starts one margin in and drops three margins of width, e.g. 640 - 120 = 520, with
  // two margins off the height.
  int textWidth = designWidth - margin * 3;
  int textHeight = designHeight - margin * 2;
  addElement(new LabelButton(margin, margin, textWidth, textHeight, 0, StringTable.getString(131080), 1));
  addElement(confirmCard);
  if(!hideBackButtons)
  {
    addElement(backCard);
    addElement(closeCard);
  }
}

@Override
public final int handleInput()
{
  int result = super.handleInput();
  // This pop runs before onResult, so a code of 10 in the same pass still reaches onResult.
  if(result == 99 || KeyState.wasJustReleased(4))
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
    this.confirmed = true;
    ScreenManager.pop();
    return;
  }
}
}
