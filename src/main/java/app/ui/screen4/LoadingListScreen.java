/*
 * Collects an email address in a text field and submits it to the server through sbvService.
 * handleInput works in two modes. While a request is pending, it ignores widget input and only
 * watches the IntTask, pushing the TitleScreen waiting screen once; when the task finishes, it
 * pops the waiting screen and then this screen. With no request pending, it handles widget
 * results: 98 submits, 99 closes and 100 marks the field pressed. A submit starts a request only
 * when CurrencyLedger.isValidEmail accepts the field's text.
 */
package app.ui.screen4;

import app.core.state.CurrencyLedger;
import app.core.state.MersenneRandom;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.screen.TouchInput;
import app.task.IntTask;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;
import app.ui.widget2.SimpleButton;

public final class LoadingListScreen extends Screen
{

  /**
   * Null while idle. It is set on a valid submit and cleared once the task has finished and the
   * screens are popped.
   */
  IntTask request;
  /**
   * Built once with this screen as its parent and reused on every push.
   */
  TitleScreen listHandler;
  LabelButton list;

  public LoadingListScreen()
  {
    MusicSequencer.switchTrack(7, 0, true, true);
    MusicSequencer.stopMusic();
    initLayoutWithTitle(StringTable.getString(1245209));
    TouchInput.clearTouches();
    request = null;
    listHandler = new TitleScreen(this, StringTable.getString(3670031));
    AnimatedCard c1 = new AnimatedCard(false, 0x1243, designWidth, designHeight);
    c1.setTouchResult(1, 98);
    addElement(c1);
    AnimatedCard card = new AnimatedCard(false, 0x1236, designWidth, 0);
    card.setTouchResult(1, 99);
    addElement(card);

    // The tap area covers the central 80% of root. With a width of 640, w is 512 and areaX is 64.
    int w = (root.getWidth() * 8) / 10;
    int h = (root.getHeight() * 8) / 10;

    int areaX = (root.getWidth() - w) / 2;
    int areaY = (root.getHeight() - h) / 2;

    SimpleButton b1 = new SimpleButton(areaX, areaY, w, h);
    b1.setTouchResult(1, 100);
    addElement(b1);

    // box width rounded up to a multiple of 32
    int boxW = (((designWidth * 6) / 8) / 32 + 1) * 32;

    final short FIELD_GRID_SIZE = 32;
    AlignedTile inputGroup = new AlignedTile(2, designWidth / 8, 96, boxW, FIELD_GRID_SIZE);

    final int LIST_HEIGHT = 35;
    list = new LabelButton(0, 0, inputGroup.getWidth(), LIST_HEIGHT, 0, "", 1);
    list.filled = true;
    list.bordered = true;
    list.setAction(true, "", StringTable.getString(1245210));
    inputGroup.addChild(list);
    addElement(inputGroup);
    // The message box starts just below the input group and fills the space down to 16 from the
    // bottom edge.
    int centerY = inputGroup.getHeight() + 96;

    String hint = StringTable.getString(1245211);
    LabelButton msgLabel = new LabelButton(16, centerY, designWidth - 32, designHeight - centerY - 16, 0, hint, 1);
    msgLabel.bordered = true;
    msgLabel.filled = true;
    addElement(msgLabel);
  }

  @Override
  public final int handleInput()
  {
    // Stays 0 while a request is pending, so callers see no selection during the wait.
    int selected = 0;

    MusicSequencer.resetTiming();

    if (request != null)
    {
      if (request.isFinished())
      {
        if (request.isSucceeded())
        {
          int id = request.value;
        }
        // The waiting screen is popped only if it is on top. This screen is then popped whether or
        // not the request succeeded.
        if (ScreenManager.peek() == listHandler)
        {
          ScreenManager.pop();
        }
        ScreenManager.pop();
        request = null;
      }
      else
      {
        // show the waiting screen while the request runs
        if (ScreenManager.peek() != listHandler)
        {
          ScreenManager.push(listHandler);
        }
      }
    }
    else
    {
      selected = super.handleInput();

      switch(selected)
      {
        case 98:
        {
          if (CurrencyLedger.isValidEmail(list.getLabel()))
          {
            MusicSequencer.switchTrack(8, 0, true, true);
            // Passes a random value from nextRange(0, 1) as the second argument.
            MusicSequencer.setCurrentVolume(0, MersenneRandom.nextRange(0, 1));
            MusicSequencer.stopMusic();

            // Sends the session id, the entered address and the value 4.
            request = ServerConfig.sbvService.createRequest(ServerConfig.gameData.sessionId, list.getLabel(), 4);
            request.start3();
          }
          break;
        }
        case 99:
        {
          ScreenManager.pop();
          break;
        }
        case 100:
        {
          // A tap anywhere in the central area sets the field's pressed flag.
          list.pressed = true;
          break;
        }
      }
    }
    return selected;
  }
}
