/*
 * Shows a message box with one action card and a close card. Result 100 opens a URL through
 * UrlLauncher and then pops every screen. Result 99 pops just this screen, and so does a release
 * of key 4 when the result was not 99.
 */
package app.ui.screen4;

import app.evtanex.StringTable;
import app.input3.KeyState;
import app.net.UrlLauncher;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;

public final class WaitScreen extends Screen
{
  public WaitScreen()
  {
    initLayoutWithTitle(StringTable.getString(4390912));
    int center = designWidth/2;
    // The box is inset 82 on every side.
    LabelButton l = new LabelButton(82, 82, designWidth - 164, designHeight - 164, 0, StringTable.getString(4390913), 1);
    l.filled = true;
    l.bordered = true;
    addElement(l);
    AnimatedCard c = new AnimatedCard(false, 0x1236, designWidth, 0);
    // The action card sits at the horizontal centre, 80% of the way down.
    AnimatedCard button1 = new AnimatedCard(false, 0x1276, center, (int) (designHeight * 0.8f));
    c.setTouchResult(1, 99);
    button1.setTouchResult(1, 100);
    addElement(button1);
    addElement(c);
  }

  @Override
  public final int handleInput()
  {
    int selected = super.handleInput();

    switch(selected)
    {
      case 99:
      {
        ScreenManager.pop();
        break;
      }
      case 100:
      {
        UrlLauncher.openUrl(".");

        //cleanup
        while(!ScreenManager.isEmpty())
        {
          ScreenManager.pop();
        }
        break;
      }
    }

    // Because this check excludes 99, a close tap and a key release in the same frame pop only
    // once.
    if ((selected != 99) && KeyState.wasJustReleased(4))
    {
      ScreenManager.pop();
    }

    return selected;
  }
}
