/*
 * Asks the player to submit a score, keeping the score, the name and a submitted flag in static
 * fields that each constructor overwrites. Code 10 starts a score submission through
 * GameState.sbvService, grants trophy 17 if it is still locked, shows a popup and sets submitted.
 * Code 100 from that popup pops the screen. handleInput pops on code 99, or on a key 4 release
 * while this screen is on top, and then passes the code to onResult.
 */
package app.ui.screen4;

import app.core.state.GameState;
import app.evtanex.StringTable;
import app.input3.KeyState;
import app.profile.SyncManager;
import app.profile.Trophy;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;

public final class ScoreScreen extends Screen
{
/**
 * Static, so a new ScoreScreen replaces any earlier instance's name, score and submitted flag.
 */
public static String playerName;
public static boolean submitted;
public static int score;

public ScoreScreen(int score, String playerName)
{
  initLayoutWithTitle(StringTable.getString(1245197));
  int centerX = designWidth / 2;
  int height = designHeight;
  submitted = false;
  ScoreScreen.score = score;
  ScoreScreen.playerName = playerName;

  AnimatedCard closeCard = new AnimatedCard(false, 4662, designWidth, 0);
  // Back and submit cards sit either side of center at three quarters of the height, e.g. x 238
  // and 400 at y 360 on a 640x480 design.
  AnimatedCard backCard = new AnimatedCard(false, 4677, centerX - 82, (height * 6) / 8);
  AnimatedCard submitCard = new AnimatedCard(false, 4678, centerX + 80, (height * 6) / 8);
  closeCard.setColor(1, 99);
  backCard.setColor(1, 99);
  submitCard.setStyle(1, 10, 1320);
  addElement(submitCard);
  addElement(backCard);
  addElement(closeCard);
  int margin = height / 8;
  LabelButton label;
  (label = new LabelButton(margin, margin, designWidth - margin * 2, height / 2, 0, StringTable.getString(1245199), 1)).filled = true;
  label.bordered = true;
  addElement(label);
}

@Override
public final int handleInput()
{
  int result = super.handleInput();
  // Requiring this screen to be the top one keeps a key 4 release from popping it while another
  // screen is above.
  if(result == 99 || (ScreenManager.peek() == this && KeyState.wasJustReleased(4)))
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
    // Submits the static playerName and score set by the most recent constructor.
    GameState.sbvService.submitScore(playerName, score).start();
    // trophy 17 is granted only if it is not unlocked yet
    Trophy[] trophies = SyncManager.getDevices();
    if(!SyncManager.getTrophy(trophies[17].key).isUnlocked())
      SyncManager.grantTrophy(trophies[17].key);
    ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(1245203), 4661, 100, -1, -1));
    submitted = true;
    return;

  case 100:
    ScreenManager.pop();
    return;

  default:
  }
}
}
