/*
 * Shows a yes/no prompt with a title and a sprite picked by q, and records the answer in the
 * static flag accepted. The constructor resets accepted to false, and only a touch on the yes card
 * (result 10) sets it to true and empties the whole screen stack. The no card, the close card
 * (both result 99) and a release of key 4 pop only this screen. Callers read accepted after the
 * screen is gone.
 */
package app.ui.screen4;

import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.Widget;
import app.media.Sprite;

public final class ChoiceScreen extends Screen
{
  /**
   * Frame list for the prompt sprite. The constructor selects frame q+1, so the frame shown is
   * offset by one from q.
   */
  private static short[] buttonSprites =
  {
    0x32A1, 0x32A0, 0x3287, 0x3288, 0x3289, 0x328A, 0x328B, 0x328C, 0x328D, 0x328E, 0x328F, 0x329E, 0x3290
  };
  public static boolean accepted;

  public ChoiceScreen(String title, int q)
  {
    //setup screen layout
    initLayoutWithTitle(title);

    //setup presentation
    accepted = false;
    int center = (int) (designWidth * 0.5f);
    int bottom = (int) (designHeight * 0.87f);

    Sprite sprite = new Sprite(buttonSprites);
    sprite.setFrame(q+1);
    Widget widget = new ModelWidget(sprite, designWidth/2, designHeight/2, false);
    // 3<<14 is 49152.
    widget.opacity = 3<<14;
    addElement(widget);

    AnimatedCard c = new AnimatedCard(false, 0x1236, designWidth, 0);
    AnimatedCard no = new AnimatedCard(false, 0x1245, center - 123, bottom);
    AnimatedCard yes = new AnimatedCard(false, 0x1246, center + 123, bottom);
    // Result 99 from the close card and the no card both lead to a single pop in handleInput.
    // Result 10 from yes is the only one that sets accepted.
    c.setTouchResult(1, 99);
    no.setTouchResult(1, 99);
    yes.setTouchResult(1, 10);
    addElement(yes);
    addElement(no);
    addElement(c);
  }

  @Override
  public final int handleInput()
  {
    int selected = super.handleInput();

    // Key 4 closes the screen once on release, as the other screens do.
    if ((selected == 99) || KeyState.wasJustReleased(4))
    {
      ScreenManager.pop();
    }

    switch(selected)
    {
      case 10:
      {
        accepted = true;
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
