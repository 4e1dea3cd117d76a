/*
 * Asks the player to confirm in a bordered message box with yes and no cards. Yes returns 10,
 * which calls GameController.updateSlot(0) and then pops every screen on the stack. No, the close
 * card and a release of key 4 each pop just this screen.
 */
package app.ui.screen4;

import app.evtanex.StringTable;
import app.game.core.GameController;
import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;

public final class ConfirmScreen3 extends Screen
{
  public ConfirmScreen3()
  {
    initLayoutWithTitle(StringTable.getString(327685));
    int center = (designWidth/2);
    // The box is inset 123 on every side, so its width is designWidth - 246 and its height is
    // designHeight - 246.
    LabelButton l = new LabelButton(123, 123, designWidth - 246, designHeight - 246, 0, StringTable.getString(327686), 1);
    l.filled = true;
    l.bordered = true;
    addElement(l);
    AnimatedCard c = new AnimatedCard(false, 4662, designWidth, 0);
    AnimatedCard no = new AnimatedCard(false, 4677, center - 123, designHeight * 7 / 8);
    AnimatedCard yes = new AnimatedCard(false, 4678, center + 123, designHeight * 7 / 8);
    c.setTouchResult(1, 99);
    no.setTouchResult(1, 99);
    // The yes card takes a third value, 1326, besides the result 10 that handleInput switches on.
    yes.setTouchResult(1, 10, 1326);
    addElement(yes);
    addElement(no);
    addElement(c);
  }
  
  @Override
  public final int handleInput()
  {
    int selected = super.handleInput();

    if ((selected == 99) || KeyState.wasJustReleased(4))
    {
      ScreenManager.pop();
    }

    switch(selected)
    {
      case 10:
      {
        // The slot update runs before the stack is emptied, while this screen is still on it.
        GameController.updateSlot(0);
        //cleanup
        while(!ScreenManager.isEmpty())
        {
          ScreenManager.pop();
        }
        break;
      }
    }
    return selected;
  }
}
