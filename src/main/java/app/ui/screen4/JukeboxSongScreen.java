/*
 * Shows the detail page for one jukebox song and lets the player buy it with crowns, rubies and
 * sapphires. The constructor selects the song in BuffetManager and checks its bit in songsUnlocked
 * to pick the title and body text; cost labels are drawn only for songs not yet owned. handleInput
 * maps the back code 99, or a release of key 4, to restoring lastSelection and popping. onResult
 * treats buy code 10 either as a purchase that flags JukeboxScreen.refreshNeeded or as a shortfall
 * popup whose codes, 100 to 102, lead to the shop.
 */
package app.ui.screen4;

import app.core.state.GameState;
import app.core.state.MusicSequencer;
import app.cooking.view.BuffetManager;
import app.evtanex.StringTable;
import app.game.render.util.TextDrawer;
import app.input3.KeyState;
import app.screen.Popup;
import app.screen.Screen;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.screen.ScreenManager;
import app.ui.widget2.Widget;

public final class JukeboxSongScreen extends Screen {

  /**
   * Starts at 110 and is halved at most once, on the first construction after the tutorial is
   * done, e.g. 110 becomes 55.
   */
  public static int listWidth;
  /**
   * Guards the one-time halving so later screens never shrink listWidth again.
   */
  private static boolean scaleApplied;
  static {
      listWidth = 110;
    scaleApplied = false;
  }
  /** Index of the currently selected song. */
  protected int songIndex;
  private boolean owned;
  /**
   * Creates the detail screen for one jukebox song.
   *
   * @param idx index of the song
   */
  public JukeboxSongScreen(int idx) {
    if (!scaleApplied) {
      scaleApplied = true;
      if (GameState.tutorialDone) {
          listWidth /= 2;
      }
    }

      songIndex = idx;
    BuffetManager.select(idx);
    // Song idx counts as owned when bit idx of songsUnlocked is set, e.g. idx 3 tests the mask 8.
    owned = (GameState.gameData.songsUnlocked & 1 << idx) > 0;
    int ret = owned ? 4653056 : 4587520;

    initLayoutWithTitle(StringTable.getString(ret));
    ImageButton titleIcon = new ImageButton(4857, designWidth + designWidth / 16, designHeight / 2, false);
    addElement(titleIcon);
    // The back and buy cards sit 123 pixels either side of the horizontal centre, at seven eighths
    // of the screen height.
    int codeback = designWidth / 2;
    AnimatedCard backhuntingbutton_s = new AnimatedCard(false, 4677, codeback-123, designHeight*7/8);
    AnimatedCard buybutton = new AnimatedCard(false, 4678, codeback+123, designHeight*7/8);

    backhuntingbutton_s.setAction(1, 99);
    // The buy card reports code 10, which onResult turns into the purchase attempt.
    buybutton.setAction(1, 10, 1320);
    addElement(buybutton);
    addElement(backhuntingbutton_s);

    PetSlotButton  slot= new PetSlotButton(designWidth / 20, designHeight / 5, idx, true);
    addElement(slot);


    int textkey = owned ? 4653057 : 4587521;
    LabelButton b = new LabelButton(0, (int) (designHeight*0.1f), designWidth, (int) (designHeight*0.9f), 0, StringTable.getString(textkey), 1);
    b.bordered = true;
    b.filled = true;
    addElement(b);
    // Cost labels and the music switch apply only to songs not yet owned, and each label appears
    // only for a price above zero.
    if (!owned) {
      int coins = GameState.gameData.jukeboxSongs[songIndex].crownCost;
      int gems= GameState.gameData.jukeboxSongs[songIndex].rubyCost;
      int stars = GameState.gameData.jukeboxSongs[songIndex].sapphireCost;
      if (coins > 0) {
        TextDrawer.drawNumberLabel((Widget) root, (designWidth - 49) / 2, (int) (designHeight*0.65f), 4603, coins);
      }

      if (gems > 0) {
        TextDrawer.drawNumberLabel((Widget) root, (designWidth - 49) / 2, (int) (designHeight*0.65f), 4602, gems);
      }
      if (stars > 0) {
        TextDrawer.drawNumberLabel((Widget) root, (designWidth - 49) / 2, (int) (designHeight*0.65f), 4601, stars);
      }
      MusicSequencer.switchTrack( 50, 0, true, true);
      MusicSequencer.stopMusic();
    }
    AnimatedCard backButton = new AnimatedCard(false, 4662, designWidth, 0);
    backButton.setAction(1, 99);
    addElement(backButton);
  }

  /** {@inheritDoc} */
  @Override
  public final int handleInput() {
    int ret = super.handleInput();
    // Key 4 only closes this screen while it is the topmost one, so a release while another screen
    // is pushed above it does not pop.
    if (ret == 99 || (ScreenManager.peek() == this && KeyState.wasJustReleased(4))) {
      BuffetManager.select(GameState.gameData.lastSelection);
      ScreenManager.pop();
    }

    onResult(ret);
    return ret;
  }

  /** {@inheritDoc} */
  @Override
  protected final void onResult(int action) {
    switch (action) {
      case 10:
        int coins = GameState.gameData.jukeboxSongs[songIndex].crownCost;
        int gems= GameState.gameData.jukeboxSongs[songIndex].rubyCost;
        int stars = GameState.gameData.jukeboxSongs[songIndex].sapphireCost;
        // All three balances must cover their prices. Otherwise the first shortfall, checked in
        // crown, ruby, sapphire order, decides which popup appears.
        if (GameState.gameData.coinBalance >= coins && GameState.gameData.gemBalance >= gems&& GameState.gameData.starBalance >= stars) {
          BuffetManager.purchase(songIndex);
          BuffetManager.spend(coins, gems, stars, "Buy jukebox song");
          // Tells the song list to rebuild its cards on its next handleInput so the new ownership
          // shows.
          JukeboxScreen.refreshNeeded = true;
          ScreenManager.pop();
        } else if (GameState.gameData.coinBalance < coins) {
          // Each shortfall popup is given its own code, 100, 101 or 102, the same values handled
          // by the case below.
          ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604489), 4661, 100, -1, -1));
        } else if (GameState.gameData.gemBalance < gems) {
          ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604490), 4661, 101, -1, -1));
        } else {
          ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604491), 4661, 102, -1, -1));
        }
        break;
      case 100:
      case 101:
      case 102:
        // Unless vibrationOn is set, a shortfall code opens the shop; otherwise this screen
        // closes.
        if (!GameState.vibrationOn) {
          ScreenManager.push(new ShopScreen());
        } else {
          ScreenManager.pop();
        }
        break;
    }
  }
}
