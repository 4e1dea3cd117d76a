/*
 * Builds a modal panel centered in the 960x540 design space with an optional text label and up to
 * three buttons, then reports when one is chosen. poll runs the layout each frame. It turns any
 * status other than 16777215 and 16777214 into a stored result plus status 3, which Screen reads
 * as the signal to close. release disposes the layout and drops the button references.
 */
package app.screen;

import app.ui.widget2.AlignedTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;

public final class Popup
{
  protected int result;
  protected AnimatedCard okButton;
  protected int choice;
  protected AlignedTile layout;
  protected AnimatedCard cancelButton;
  protected AnimatedCard extraButton;
  private static int screenHeight;
  private static int screenWidth;

  public Popup()
  {
    // The default fills slots 1 and 2 with values 1 and 2 and shows no text.
    setup(0, 4661, 1, 4662, 2, null);
  }

  public Popup(String title, String text)
  {
    // Negative button types make addButton skip both slots, so only the text remains.
    setup(0, -1, -1, -1, -1, text);
  }

  public Popup(String title, String text, int buttonType1, int buttonType2)
  {
    setup(0, buttonType1, 1, buttonType2, 3, text);
  }

  public Popup(String title, String text, int buttonType1, int buttonValue, int buttonType2, int buttonExtra) {
    setup(0, buttonType1, buttonValue, buttonType2, buttonExtra, text);
  }

  private void setup(int reserved, int buttonType1, int buttonValue1, int buttonType2, int buttonValue2, String text)
  {
    screenWidth = 512;
    screenHeight = 320;

    // A 512x320 panel lands at (224, 110).
    int x = (960 - screenWidth) / 2;
    int y = (540 - screenHeight) / 2;

    layout = new AlignedTile(0, x, y, screenWidth, screenHeight);
    addButton(1, buttonType1, buttonValue1);
    addButton(2, buttonType2, buttonValue2);

    if (text != null) {
      // On the 512-wide panel the label starts at x 38 and is 435 wide and 213 tall.
      LabelButton label = new LabelButton((int)(screenWidth * 0.075F), 0, (int)(screenWidth * 0.85F), screenHeight * 2 / 3, 0, text, 1);
      label.bordered = true;
      label.filled = true;
      layout.addChild(label);
    }

    // -1 means no choice has been made yet, and poll overwrites it.
    result = -1;
  }

  public int poll()
  {
    int status = layout.update();
    if ((status != 16777215) && (status != 16777214)) {
      result = status;
      status = 3;
    }
    return status;
  }

  public void release()
  {
    if (layout != null) {
      layout.dispose(true);
    }
    layout = null;
    okButton = null;
    cancelButton = null;
    extraButton = null;
  }

  public void setChoice(int choice)
  {
    this.choice = choice;
  }

  public int getResult() {
    return result;
  }

  public int getChoice() {
    return choice;
  }

  public void update()
  {
    layout.draw();
  }

  public void addButton(int slot, int buttonType, int value)
  {
    if (buttonType >= 0) {
      AnimatedCard button = new AnimatedCard(true, buttonType, 0, 0);
      button.setKind(1, value);

      if (slot == 1) {
        // Slot 1 sits at 70% of the width and slot 2 at 30%, both at three quarters of the height:
        // (358, 240) and (153, 240) on a 512x320 panel. Slot 3 goes to the top-right corner.
        button.setPosition(layout.getWidth() * 7 / 10, layout.getHeight() * 3 / 4);
        // The button already in the slot is removed first, so adding to a used slot replaces that
        // button.
        layout.removeChild(okButton);
        okButton = button;
      }
      if (slot == 2) {
        button.setPosition(layout.getWidth() * 3 / 10, layout.getHeight() * 3 / 4);
        layout.removeChild(cancelButton);
        cancelButton = button;
      }
      if (slot == 3) {
        button.setPosition(layout.getWidth(), 0);
        layout.removeChild(extraButton);
        extraButton = button;
      }
      layout.insertChild(button, true);
    }
  }
}
