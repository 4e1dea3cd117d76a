/*
 * Shows the reward for an event. It finds the first entry in ServerConfig.gameData.events whose id
 * equals the reward's rewardReasonId, then lays out the event's title, an icon, and its coin and
 * two gem amounts, and changes the music. When no event matches, only the image button and the
 * close card are built. Closing with the card or key 4 logs the event's currency to
 * CurrencyLedger, but only if an event was found, and then pops the screen.
 */
package app.ui.screen4;

import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.game.soap.EventReward;
import app.game.soap.Reward;
import app.game.render.util.TextDrawer;
import app.media.Sprite;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ModelWidget;
import app.input3.KeyState;

public final class EventRewardScreen extends Screen
{
  private static short[] spriteIds =
  {
    15607, 15608, 15609
  };
  Reward event;
  /**
   * Stays null when no event id matches. handleInput relies on that null to skip the currency log.
   */
  EventReward eventInfo;

  public EventRewardScreen(String title, Reward e)
  {
    event = e;
    // Finds the event whose id equals the reward's multiplier. Without a match only the close
    // button is laid out below.
    for (int index = 0; index < ServerConfig.gameData.events.length; index++)
    {
      if (ServerConfig.gameData.events[index].id == e.rewardReasonId)
      {
        eventInfo = ServerConfig.gameData.events[index];
        break;
      }
    }

    //setup presentation
    initLayoutWithTitle(title);

    int cardOffset = designWidth;
    // Places the button just past the right design edge; with designWidth 640 its x is 640 + 40 =
    // 680.
    cardOffset += designWidth/16; //offset
    ImageButton widget = new ImageButton(0x1306, cardOffset, designHeight/2, false);
    addElement(widget);
    AnimatedCard c = new AnimatedCard(false, 4662, designWidth, 0);
    c.setTouchResult(1, 99);
    addElement(c);
    if (eventInfo == null)
    {
      return;
    }

    //draw labels
    LabelButton actionButton = new LabelButton(0, (int) (designHeight * 0.65f), designWidth, 70, 0, eventInfo.title, 1);
    addElement(actionButton);

    //draw icon
    if ((eventInfo.rewardIndex < 0) || (eventInfo.rewardIndex >= spriteIds.length))
    {
      eventInfo.rewardIndex = 0;
    }
    ModelWidget icon = new ModelWidget(new Sprite(spriteIds[eventInfo.rewardIndex]), designWidth / 2, designHeight / 3);
    addElement(icon);
    // This value is a y coordinate: 13/16 of the height, for example 780 when designHeight is 960.
    int center = (designHeight * 13) / 16;

    int gems1 = eventInfo.rubies;
    int gems2 = eventInfo.sapphires;
    int coins = eventInfo.coins;
    
    // Coins, and a single gem kind, are centred. When both gem kinds are present they go side by
    // side at 2/6 and 4/6 of the width, and only if event.rewardRubies is positive.
    if (coins > 0)
    {
      TextDrawer.drawLabel(root, designWidth/2, center, 0x11F9, "" + coins);
    }

    if ((gems1 > 0) && (gems2 <= 0))
    {
      TextDrawer.drawLabel(root, designWidth/2, center, 0x11FB, "" + gems1);
    }
    else if ((gems2 > 0) && (gems1 <= 0))
    {
      TextDrawer.drawLabel(root, designWidth/2, center, 0x11FA, "" + gems2);
    }
    else if (gems1 > 0)
    {
      if (event.rewardRubies > 0)
      {
        TextDrawer.drawLabel(root, designWidth * 2 / 6, center, 0x11FB, "" + gems1);
        TextDrawer.drawLabel(root, designWidth * 4 / 6, center, 0x11FA, "" + gems2);
      }
    }

    MusicSequencer.switchTrack(39, 0, true, true);
    // The event's musicId is passed as the second argument here, after track 39 is selected.
    MusicSequencer.setCurrentVolume(0, eventInfo.musicId);
    MusicSequencer.stopMusic();
  }

  @Override
  public final int handleInput()
  {
    int selected = super.handleInput();

    if ((selected == 99) || KeyState.wasJustReleased(4))
    {
      if (eventInfo != null)
      {
        // The currency is logged when the screen is closed, not when it is shown.
        CurrencyLedger.logCurrencyChange(eventInfo.rubies, eventInfo.sapphires, eventInfo.coins, "Event reward: " + eventInfo.title);
      }
      ScreenManager.pop();
    }

    return selected;
  }

  @Override
  public final void dispose()
  {
  }
}
