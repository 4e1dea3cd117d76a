/*
 * Lists every jukebox song as a scrollable column of slot buttons and closes back to the previous
 * screen. The constructor builds one PetSlotButton per entry of gameData.jukeboxSongs and keeps
 * them in the static cards list. The song detail screen sets refreshNeeded after a purchase, and
 * the next handleInput call rebuilds each card's layout before any input is processed.
 */
package app.ui.screen4;

import app.core.state.ActionQueue;
import app.core.state.GameState;
import app.core.state.ItemList.ObjectList;
import app.core.state.MusicSequencer;
import app.cooking.view.BuffetManager;
import app.evtanex.StringTable;
import app.game.soap.BuildingInfo;
import app.input3.KeyState;
import app.screen.Screen;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.screen.ScreenManager;
import app.ui.widget2.ScrollBar;

public final class JukeboxScreen extends Screen {
  /**
   * Shared with handleInput so the cards can be rebuilt without recreating the screen; it is
   * replaced each time a JukeboxScreen is constructed.
   */
  public static ObjectList cards;
  static boolean refreshNeeded;

  ScrollBar scrollBar;

  /** Constructs and initializes a new instance of this class. */
  public JukeboxScreen() {
      initLayoutWithTitle(StringTable.getString(4587520));
    ImageButton imgBtn = new ImageButton(4857, designWidth + designWidth / 16, designHeight / 2, false);
    addElement(imgBtn);
    AnimatedCard btn = new AnimatedCard(false, 4662, designWidth, 0);
    btn.setAction(1, 99);
    addElement(btn);
    BuildingInfo[] infos = GameState.gameData.jukeboxSongs;
    if (scrollBar != null) {
      removeElement(scrollBar);
    }
    // The content height is the song count times the item height, e.g. 12 songs at 40 pixels each
    // gives 480, so the bar can scroll the whole list.
    ScrollBar bar = new ScrollBar(designWidth / 50, designHeight * 3 / 20, LevelEntryView.getItemWidth(), designHeight - (int) (designHeight * 3.5f / 20), infos.length * LevelEntryView.getItemHeight(), true);
    scrollBar = bar;
    addElement(bar);
    cards = new ObjectList(infos.length);
    int i = 0;
    while (i < infos.length) {
      // Each slot sits one item height below the previous one inside the scroll bar, and its index
      // i selects the song it shows.
      PetSlotButton slot = new PetSlotButton(0, i * LevelEntryView.getItemHeight(), i, false);
      scrollBar.addChild(slot);
      cards.add(slot);
      i++;
    }
    // Cleared here because a freshly built list already reflects current ownership.
    refreshNeeded = false;
  }

  /** {@inheritDoc} */
  @Override
  public final int handleInput() {
    // The rebuild happens before super.handleInput so a click is handled against up-to-date cards.
    if (refreshNeeded) {
      int i = 0;
      while (i < cards.getSize()) {
        PetSlotButton card = (PetSlotButton) cards.get(i);
        card.buildLayout();
        i++;
      }
      refreshNeeded = false;
    }
    int result = super.handleInput();
    // Code 99 comes from the back card set up in the constructor, and releasing key 4 closes the
    // screen the same way.
    if (result == 99 || KeyState.wasJustReleased(4)) {
      MusicSequencer.returnToMain();
      // While a slot is still busy, its action handle is released and the buffet selection is
      // reset to lastSelection before leaving.
      if (PetSlotButton.isBusy()) {
        ActionQueue.releaseSlot(PetSlotButton.getActiveHandle());
        BuffetManager.select(GameState.gameData.lastSelection);
      }
      ScreenManager.pop();
    }
    onResult(result);
    return result;
  }

  /** {@inheritDoc} */
  @Override
  protected final void onResult(int action) {
    switch (action) {
      case 100:
      case 101:
        // Codes 100 and 101 open the shop unless GameState.vibrationOn is set, in which case this
        // screen closes instead.
        if (!GameState.vibrationOn) {
          ScreenManager.push(new ShopScreen());
        } else {
          ScreenManager.pop();
        }
        break;
    }
  }
}
