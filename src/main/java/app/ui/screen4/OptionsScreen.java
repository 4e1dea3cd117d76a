/*
 * Shows a scrollable options text with a link card plus close and accept cards, and starts a menu
 * note sequence when built. The constructor adjusts the shared spacing once and starts the music.
 * It then places a wrapped label and a link card inside a ScrollBar whose content height comes
 * from the wrapped line count. handleInput resets music timing on every pass and acts on result
 * codes: 98 sets accepted, both 98 and 99 pop and clear running, and 100 opens a URL taken from
 * the string table. A release of key 4 also pops.
 */
package app.ui.screen4;

import app.core.state.GameState;
import app.core.state.MusicSequencer;
import app.evtanex.StringTable;
import app.graphics.TextLayout;
import app.input3.KeyState;
import app.net.UrlLauncher;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;
import app.ui.widget2.ScrollBar;

public final class OptionsScreen extends Screen
{
private static int baseSpacing = 80;
private static int smallSpacing = 30;

private ScrollBar scrollBar;
private static short[] menuNotes = {13137, 14577, 14578, 14579, 14580, 14581, 14582, 14583, 14584, 14585, 14586, 14587,
        14588, 13136};
public boolean accepted;
public boolean running;
private PinEntryScreen pinEntry;
/**
 * Static, so every instance sees it; the halving also requires tutorialDone to be true when the
 * first instance is built, and later instances never retry it.
 */
private static boolean spacingScaled = false;

public OptionsScreen()
{
  // the spacing is halved only once per run
  if(!spacingScaled)
  {
    spacingScaled = true;
    if(GameState.tutorialDone)
      {
        baseSpacing /= 2;
        smallSpacing /= 2;
      }
  }
  this.accepted = false;
  this.running = true;
  this.pinEntry = null;
  MusicSequencer.rememberAndStart(menuNotes.length, menuNotes, 13, 0, 3);
  initLayoutWithTitle(StringTable.getString(1245218));

  AnimatedCard card;
  (card = new AnimatedCard(false, 4662, designWidth, 0)).setColor(1, 99);
  addElement(card);
  (card = new AnimatedCard(false, 4662, 0, designHeight)).setColor(1, 99);
  addElement(card);
  (card = new AnimatedCard(false, 4678, designWidth, designHeight)).setColor(1, 98);
  addElement(card);

  int textWidth = designWidth - 32;

  // Content height is 36 units per wrapped line, e.g. 10 lines give 360.
  int textHeight = TextLayout.wrapLines(textWidth, StringTable.getString(1245221), 1).length * 36;
  // The scroll extent adds a quarter of the design height below the text, e.g. 120 on a height of
  // 480, which leaves room for the link card placed 36 below the text.
  this.scrollBar = new ScrollBar(0, 72, designWidth, designHeight - 72, designHeight / 4 + textHeight, true);
  addElement(this.scrollBar);
  LabelButton label = new LabelButton(16, 0, textWidth, textHeight, 0, StringTable.getString(1245221), 1);
  this.scrollBar.addChild(label);
  // Centered in the text column one line below the text and set up with 100, the value handleInput
  // matches to open the URL.
  card = new AnimatedCard(false, 4686, -1, 4686, -1, textWidth / 2, textHeight + 36);
  card.setColor(1, 100);
  this.scrollBar.addChild(card);
}

@Override
public final int handleInput()
{
  int result = super.handleInput();
  MusicSequencer.resetTiming();
  // Results 98 and 99 are left to the switch below, so they pop the screen only once.
  if(result != 98 && result != 99)
    if(KeyState.wasJustReleased(4))
    {
      ScreenManager.pop();
      this.running = false;
    }
  switch(result)
  {
  case 98:
    this.accepted = true;
    this.running = false;
    ScreenManager.pop();
    break;

  case 99:
    ScreenManager.pop();
    this.running = false;
    break;

  case 100:
    UrlLauncher.openUrl(StringTable.getString(1245222));
    break;

  default:
    // Any other code returns here without touching running or accepted.
    return result;
  }

  return result;
}
}
