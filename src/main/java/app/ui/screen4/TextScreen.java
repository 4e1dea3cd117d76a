/*
 * Shows a title and a scrollable block of text with a close card, and pops itself on code 99 or a
 * release of key 4.
 */
package app.ui.screen4;

import app.graphics.TextLayout;
import app.input3.KeyState;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ScrollBar;

public final class TextScreen extends Screen
{
ScrollBar scrollBar;

public TextScreen(String title, String text)
{
  initLayoutWithTitle(title);
  int margin = designWidth / 15;
  int textWidth = designWidth - margin * 2;
  // Content height is 35 per wrapped line but at least the design height minus one margin: at
  // 640x480 the margin is 42, so 20 lines give max(438, 700) = 700.
  int textHeight = Math.max(designHeight - margin, TextLayout.wrapLines(textWidth, text, 1).length * 35);
  LabelButton label;
  (label = new LabelButton(0, 0, textWidth, textHeight, 0, text, 1)).filled = true;
  label.bordered = false;
  // The view is 480 - 54 = 426 high and starts 46 down, from 1.3 and 1.1 margins truncated to int.
  int viewHeight = designHeight - (int)(margin * 1.3F);
  this.scrollBar = new ScrollBar(margin, (int)(margin * 1.1F), textWidth, viewHeight, textHeight, true);
  this.scrollBar.addChild(label);
  addElement(this.scrollBar);
  AnimatedCard closeCard;
  (closeCard = new AnimatedCard(false, 4662, designWidth, 0)).setColor(1, 99);
  addElement(closeCard);
}

@Override
public final int handleInput()
{
  int result = super.handleInput();
  if(result != 99)
    if(!KeyState.wasJustReleased(4))
      return result;
  ScreenManager.pop();
  return result;
}
}
