/*
 * Reads an identifier typed into a field and, on submit (result 98), pushes a ResultListScreen for
 * it, passing on the tutorial flag. Result 99 pops this screen, as does a release of key 4 when
 * the result was not 99. Result 100 sets the field's pressed flag. Only when tutorial is true does
 * the constructor also switch the music track.
 */
package app.ui.screen4;

import app.evtanex.StringTable;
import app.input3.KeyState;
import app.core.state.MusicSequencer;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.screen.TouchInput;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;
import app.ui.widget2.SimpleButton;

public final class PagedListScreen extends Screen
{

  PinEntryScreen activeRequest;
  boolean showTutorial;
  LabelButton inputField;

  public PagedListScreen(boolean tutorial)
  {
    //setup presentation
    initLayoutWithTitle(StringTable.getString(1245197));
    activeRequest = null;
    showTutorial = tutorial;
    if (showTutorial)
    {
      MusicSequencer.switchTrack(9, 0, true, true);
      MusicSequencer.stopMusic();
    }
    // box width rounded up to a multiple of 32
    int boxW = (((designWidth * 6) / 8) / 32 + 1) * 32;
    // Centres the box. With designWidth 640 the box is 512 wide and starts at x 64.
    int inputX = (designWidth - boxW) / 2;

    // Used as the height of the info box at y 64. With designHeight 960 it is (960 - 80) / 2 =
    // 440, so the box ends at y 504.
    int labelY = (designHeight - 64 - 16) / 2;

    AnimatedCard c1 = new AnimatedCard(false, 0x126B, designWidth, designHeight);
    c1.setTouchResult(1, 98);
    addElement(c1);
    AnimatedCard card = new AnimatedCard(false, 0x1236, designWidth, 0);
    card.setTouchResult(1, 99);
    addElement(card);

    int w = (root.getWidth() * 8) / 10;
    int h = (root.getHeight() * 8) / 10;

    int paddingX = (root.getWidth() - w) / 2;
    int paddingY = (root.getHeight() - h) / 2;

    SimpleButton b1 = new SimpleButton(paddingX, paddingY, w, h);
    b1.setTouchResult(1, 100);
    addElement(b1);

    LabelButton extra = new LabelButton(inputX, 64, boxW, labelY, 0, StringTable.getString(1245198), 1);
    extra.bordered = true;
    extra.filled = true;
    addElement(extra);

    final short FIELD_GRID_SIZE = 32;
    // Puts the input group below the info box. With labelY 440 this is 440 + 64 + 204 = 708.
    int pagerY = labelY + 64 + (labelY - FIELD_GRID_SIZE) / 2;
    AlignedTile inputGroup = new AlignedTile(2, inputX, pagerY, boxW, FIELD_GRID_SIZE);

    final int LIST_HEIGHT = 35;

    int listWidth = inputGroup.getWidth();
    inputField = new LabelButton(0, 0, listWidth, LIST_HEIGHT, 0, "", 1);
    inputField.filled = true;
    inputField.bordered = true;
    inputField.setAction(true, "", "");
    inputGroup.addChild(inputField);
    addElement(inputGroup);
    TouchInput.clearTouches();
  }

  @Override
  public final int handleInput()
  {
    MusicSequencer.resetTiming();

    final int selected = super.handleInput();

    // Skipping the pop when the result is 99 stops a close tap and a key release in the same frame
    // from popping twice, since case 99 pops as well.
    if ((selected != 99) && KeyState.wasJustReleased(4))
    {
      ScreenManager.pop();
    }

    switch(selected)
    {
      case 98:
      {
        String id = inputField.getLabel();
        // Each submit pushes a new result screen on top and leaves this screen beneath it.
        ScreenManager.push(new ResultListScreen(id, showTutorial));
        break;
      }
      case 99:
      {
        ScreenManager.pop();
        break;
      }
      case 100:
      {
        inputField.pressed = true;
        break;
      }
    }

    return selected;
  }
}
