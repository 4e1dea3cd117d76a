/*
 * Looks up users matching an identifier and lists them. The constructor sorts the id into phone,
 * email or else user name, starts an ObjectArrayTask with only that field filled, and shows a
 * placeholder sprite and a waiting label. Each handleInput polls the task. When it finishes, the
 * placeholder is removed and either a scrolling list of ScoreRowView rows or a not-found label is
 * added, and the task is dropped so this happens once. Result 100 shows a popup; its onResult
 * value 1 marks a sync device complete and pops two screens.
 */
package app.ui.screen4;

import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.game.soap.UserProfile;
import app.input3.KeyState;
import app.media.Sprite;
import app.profile.SyncManager;
import app.profile.Trophy;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.task.ObjectArrayTask;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;
import app.ui.widget2.ScrollBar;

public final class ResultListScreen extends Screen
{

  ScrollBar resultGroup;
  boolean showAnimation;
  ObjectArrayTask requestHandle;
  private ModelWidget messageView;
  private LabelButton hintLabel;

  public ResultListScreen(String id, boolean animate)
  {
    //setup presentation
    initLayoutWithTitle(StringTable.getString(1245197));
    showAnimation = animate;
    AnimatedCard card = new AnimatedCard(false, 0x1236, designWidth, 0);
    card.setTouchResult(1, 99);
    addElement(card);
    String userName = "";
    String email = "";
    String phoneNumber = "";
    // The phone check comes first, so an id that passes both the phone and the email check is sent
    // as a phone number.
    if (CurrencyLedger.isValidPhone(id))
    {
      phoneNumber = id;
    }
    else if (CurrencyLedger.isValidEmail(id))
    {
      email = id;
    }
    else
    {
      userName = id;
    }

    requestHandle = ServerConfig.sbvService.createRequest(ServerConfig.gameData.sessionId, 0, userName, phoneNumber, email, 20);
    requestHandle.start3();

    clearViews();

    // request and deviceId here hold the screen centre x and y, not a request or an id.
    int request = designWidth / 2;
    int deviceId = designHeight / 2;

    messageView = new ModelWidget(new Sprite((short) 0x38EC), request, deviceId - 71, false);
    addElement(messageView);

    hintLabel = new LabelButton(designWidth/8, deviceId, designWidth - designWidth/4, 288, 0, StringTable.getString(3670031), 0);
    hintLabel.filled = true;
    hintLabel.bordered = false;
    addElement(hintLabel);
  }

  /**
   * Removes whichever placeholder widgets exist and nulls both fields, so calling it again does
   * nothing.
   */
  private void clearViews()
  {
    if (messageView != null)
    {
      removeElement(messageView);
    }

    if (hintLabel != null)
    {
      removeElement(hintLabel);
    }
    messageView = null;
    hintLabel = null;
  }

  @Override
  public final int handleInput()
  {
    final int selected = super.handleInput();
    MusicSequencer.resetTiming();

    if (requestHandle != null)
    {
      if (requestHandle.isFinished())
      {
        UserProfile[] users = (UserProfile[]) requestHandle.value;
        clearViews();

        if ((users != null) && (users.length > 0))
        {
          // The row list is centred horizontally. Its scroll content height is the row count times
          // the row height, for example 5 × 96 = 480.
          resultGroup = new ScrollBar((designWidth - ScoreRowView.getRowWidth()) / 2, designHeight / 8, ScoreRowView.getRowWidth(), (designHeight * 8) / 10, users.length * ScoreRowView.getRowHeight(), true);
          for (int index = 0; index < users.length; index++)
          {
            // Each row sits one row height below the previous one. The user's score goes into the
            // row's level parameter, and friendData.points into its score parameter.
            ScoreRowView n1 = new ScoreRowView(0x00, ScoreRowView.getRowHeight() * index, users[index].userName, users[index].score, users[index].friendData.points, users[index].friendData.kind, users[index].friendData.highlighted, users[index].userId);
            resultGroup.addChild(n1);
          }
          root.addChild(resultGroup);
        }
        else
        {
          LabelButton l1 = new LabelButton(designWidth/10, designHeight/8, (designWidth * 8) / 10, (designHeight * 8) / 10, 0, StringTable.getString(1245202), 1);
          root.addChild(l1);

          if (showAnimation)
          {
            MusicSequencer.switchTrack(10, 0, true, true);
            MusicSequencer.stopMusic();
          }
        }
        // Dropping the handle stops further polling, so the list is built only once.
        requestHandle = null;
      }
    }

    if ((selected != 99) && KeyState.wasJustReleased(4))
    {
      ScreenManager.pop();
      // Clearing the handle on close, and in the cases below, means a result that arrives later is
      // never shown.
      requestHandle = null;
    }
    switch(selected)
    {
      case 99:
      {
        ScreenManager.pop();
        requestHandle = null;
        break;
      }
      case 100:
      {
        if (showAnimation)
        {
          MusicSequencer.switchTrack(6, 0, true, true);
          MusicSequencer.stopMusic();
        }
        Popup popup = new Popup("", StringTable.getString(1245203), 0x1235, -1);
        showPopup(popup);
        requestHandle = null;
        break;
      }
    }

    return selected;
  }

  @Override
  protected final void onResult(final int val)
  {
    // Only value 1 acts. It closes the popup, completes device entry 17 if it is not already
    // complete, and pops two screens: this one and the one beneath it.
    if (val == 1)
    {
      closePopup();
      Trophy[] devices = SyncManager.getDevices();
      if (!SyncManager.lookupDevice(devices[17].key).isComplete())
      {
        SyncManager.completeDevice(devices[17].key);
      }
      ScreenManager.pop();
      ScreenManager.pop();
    }
  }
}
